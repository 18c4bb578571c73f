// Backend stand-in: routes of the Shop (issue 8): plan lists per country and provider, credit and USDC payments, activation, on BackendServer's per-account state.
package backendstub;

final class ShopRoutes implements BackendServer.Routes {
    private final BackendServer backend;

    ShopRoutes(BackendServer backend) {
        this.backend = backend;
    }

    @Override
    public BackendServer.Reply route(BackendServer.Request request) {
        return null;
    }
}
