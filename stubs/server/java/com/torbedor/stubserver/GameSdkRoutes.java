package com.torbedor.stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;

/**
 * Stand-in for the game SDK's real-name server: verifies a name and ID number against the
 * identities it keeps (data gamesdk.json), remembers which device verified whom, counts a device's
 * failed tries per day, answers quick verification for a device that has verified, and serves the
 * service agreements.
 */
final class GameSdkRoutes {

    /** The form's own check: 15 digits, or 17 digits and a digit or X. */
    private static final String ID_FORMAT = "(^\\d{15}$)|(^\\d{17}([0-9]|X)$)";

    static void register(StubServer s) {
        s.route("/gamesdk/realname/verify", req -> StubServer.Response.json(verify(data(s), req)));
        s.route("/gamesdk/realname/quick_verify", req -> StubServer.Response.json(quickVerify(data(s), req.param("device"))));
        s.route("/gamesdk/agreement", req -> {
            JsonObject agreements = data(s).getAsJsonObject("agreements");
            String type = req.param("type");
            if (type == null || !agreements.has(type)) {
                return new StubServer.Response(404, "text/plain", "no agreement".getBytes(StandardCharsets.UTF_8));
            }
            return new StubServer.Response(200, "text/html; charset=utf-8", agreements.get(type).getAsString().getBytes(StandardCharsets.UTF_8));
        });
    }

    private static JsonObject data(StubServer s) {
        return s.data.getAsJsonObject("gamesdk");
    }

    static JsonObject verify(JsonObject data, StubServer.Request req) {
        String name = req.param("name");
        String idNumber = req.param("id_number");
        String device = req.param("device");
        if (isEmpty(name) || isEmpty(idNumber) || isEmpty(device)) {
            return fail(4);
        }
        idNumber = idNumber.toUpperCase();
        if (!idNumber.matches(ID_FORMAT)) {
            return fail(40002);
        }
        JsonObject verified = data.getAsJsonObject("verified");
        if (verified.has(device)) {
            return fail(40001);
        }
        JsonObject attempts = data.getAsJsonObject("attempts");
        String today = device + "@" + LocalDate.now();
        int tries = attempts.has(today) ? attempts.get(today).getAsInt() : 0;
        if (tries >= data.get("daily_limit").getAsInt()) {
            return fail(41000);
        }
        if (!known(data, name, idNumber)) {
            attempts.addProperty(today, tries + 1);
            return fail(40003);
        }
        boolean newly = true;
        for (String other : verified.keySet()) {
            if (verified.getAsJsonObject(other).get("id_number").getAsString().equals(idNumber)) {
                newly = false;
            }
        }
        JsonObject record = new JsonObject();
        record.addProperty("name", name);
        record.addProperty("id_number", idNumber);
        verified.add(device, record);
        JsonObject answer = ok();
        JsonObject result = new JsonObject();
        result.addProperty("newly", newly);
        result.addProperty("limited", isMinor(idNumber));
        answer.add("data", result);
        return answer;
    }

    static JsonObject quickVerify(JsonObject data, String device) {
        if (isEmpty(device)) {
            return fail(4);
        }
        JsonObject verified = data.getAsJsonObject("verified");
        if (!verified.has(device)) {
            JsonObject answer = fail(40003);
            answer.addProperty("message", "未找到本设备已登记的实名信息，请手动填写");
            return answer;
        }
        JsonObject record = verified.getAsJsonObject(device);
        String name = record.get("name").getAsString();
        String idNumber = record.get("id_number").getAsString();
        JsonObject result = new JsonObject();
        result.addProperty("all_verify", known(data, name, idNumber));
        result.addProperty("limited", isMinor(idNumber));
        result.addProperty("show_link_text", "已登记实名：" + name.charAt(0) + "*".repeat(name.length() - 1));
        result.addProperty("show_link_text2", "身份证号：" + idNumber.substring(0, 3) + "****" + idNumber.substring(idNumber.length() - 2));
        JsonObject answer = ok();
        answer.add("data", result);
        return answer;
    }

    private static boolean known(JsonObject data, String name, String idNumber) {
        for (var e : data.getAsJsonArray("identities")) {
            JsonObject id = e.getAsJsonObject();
            if (id.get("name").getAsString().equals(name) && id.get("id_number").getAsString().equalsIgnoreCase(idNumber)) {
                return true;
            }
        }
        return false;
    }

    /** Under 18 today, by the birth date in the number (15-digit numbers carry yyMMdd of the 1900s). */
    static boolean isMinor(String idNumber) {
        String birth = idNumber.length() == 15 ? "19" + idNumber.substring(6, 12) : idNumber.substring(6, 14);
        LocalDate born = LocalDate.parse(birth, DateTimeFormatter.BASIC_ISO_DATE);
        return Period.between(born, LocalDate.now()).getYears() < 18;
    }

    private static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        return answer;
    }

    private static JsonObject fail(int code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", "");
        return answer;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
