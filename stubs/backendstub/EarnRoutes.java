// Backend stand-in: routes of Earn and account (issue 11): balances, staking, histories, e-mail, password, deletion, app ratings, on BackendServer's per-account state.
package backendstub;

final class EarnRoutes implements BackendServer.Routes {
    private final BackendServer backend;

    EarnRoutes(BackendServer backend) {
        this.backend = backend;
    }

    @Override
    public BackendServer.Reply route(BackendServer.Request request) {
        return null;
    }
}
