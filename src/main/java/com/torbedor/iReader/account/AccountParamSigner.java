package com.torbedor.iReader.account;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs the requests the server answers per user: adds the user id, a timestamp and
 * sign = md5(the parameters as "k=v&..." in key order, followed by the session token).
 */
public class AccountParamSigner {

    private static volatile String sUser = "";
    private static volatile String sToken = "";

    /** Takes the signed-in account's id and token again (after a login, logout or reconnect). */
    public static void refreshParams() {
        Account account = Account.getInstance();
        sUser = account.getUserName();
        sToken = account.getToken();
    }

    public static void addSignParam(Map<String, String> params) {
        refreshParams();
        params.put("usr", sUser);
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.remove("sign");
        params.put("sign", sign(params, sToken));
    }

    static String sign(Map<String, String> params, String token) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        sb.append(token == null ? "" : token);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
