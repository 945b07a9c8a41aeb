package com.torbedor.stubserver;

/**
 * Registers each area's paths on the stub server; each area keeps its handlers in a class of its own.
 */
final class Routes {

    static void register(StubServer server) {
        GaltedorRoutes.register(server);
        AccountRoutes.register(server);
        ShelfRoutes.register(server);
        ApSdkRoutes.register(server);
        GameSdkRoutes.register(server);
        CloudRoutes.register(server);
        MineRoutes.register(server);
        TtsRoutes.register(server);
        PrivilegeRoutes.register(server);
        HistoryRoutes.register(server);
    }
}
