// Backend stand-in: routes of the older versions' endpoints (issue 12, through NetworkTask): FAQ, hotspot editor, rewards survey, on BackendServer's per-account state.
package backendstub;

final class OlderRoutes implements BackendServer.Routes {
    private final BackendServer backend;

    OlderRoutes(BackendServer backend) {
        this.backend = backend;
    }

    @Override
    public BackendServer.Reply route(BackendServer.Request request) {
        return null;
    }
}
