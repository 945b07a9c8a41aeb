package com.torbedor.stubserver;

/**
 * Registers each area's paths on the stub server; each area keeps its handlers in a class of its own.
 */
final class Routes {

    static void register(StubServer server) {
        GameSdkRoutes.register(server);
    }
}
