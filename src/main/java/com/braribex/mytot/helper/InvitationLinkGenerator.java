/*
 * Splices userID, unencoded, into a fixed invitation URL template and returns it.
 */
package com.braribex.mytot.helper;

public class InvitationLinkGenerator {
    public static String generate(String userID) {
        return "https://YOUR_APP_ID.app.goo.gl/?link=http://invite.example/" + userID + "&apn=com.braribex.mytot";
    }
}
