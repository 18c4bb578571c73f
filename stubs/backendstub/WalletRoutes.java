// Backend stand-in: routes of the wallet (issue 10): credit packs, subscriptions, saved cards, payment history, on BackendServer's per-account state.
package backendstub;

final class WalletRoutes implements BackendServer.Routes {
    private final BackendServer backend;

    WalletRoutes(BackendServer backend) {
        this.backend = backend;
    }

    @Override
    public BackendServer.Reply route(BackendServer.Request request) {
        return null;
    }
}
