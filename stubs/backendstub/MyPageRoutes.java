// Backend stand-in: routes of My Page (issue 9): purchases, usage, top-up, resale offers, referral rewards, on BackendServer's per-account state.
package backendstub;

final class MyPageRoutes implements BackendServer.Routes {
    private final BackendServer backend;

    MyPageRoutes(BackendServer backend) {
        this.backend = backend;
    }

    @Override
    public BackendServer.Reply route(BackendServer.Request request) {
        return null;
    }
}
