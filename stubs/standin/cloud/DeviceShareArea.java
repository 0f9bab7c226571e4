// Stand-in for the vendor's cloud server, the camera-sharing paths that the app's
// DeviceShareManager calls (signed, see CloudServer): the owner of a camera invites another
// account by its name (POST /v2/share/invite, "uid", "account"; the reply's data holds the
// invitation's "code"), lists who the camera is shared with (GET /v2/share/users, "uid":
// [{account, status}]) and removes a share (POST /v2/share/remove, "uid", "account"); the invitee
// lists what it was invited to (GET /v2/share/invitations: [{uid, code, fromUser, deviceName,
// status}]) and accepts by code (POST /v2/share/accept, "code"). Status 1 is pending, 2 accepted.
// An accepted camera is in the invitee's v2/device/list (isShare true, isMy false, shareType 1,
// fromUser the owner) until the owner removes the share or the invitee leaves it (POST /v2/share/quit, "uid");
// the invitee's visits to a shared camera are accepted (POST /v2/share/visit, "uid"). Only the camera's owner may invite or remove; an
// unknown camera, code or share gets NOT_FOUND, an invitation to oneself BAD_PARAMS. It is part
// of CloudServer (installed by its constructor) and keeps its state in memory until
// CloudServer.reset().
package standin.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DeviceShareArea {
    private static final class Invitation {
        String code;
        String uid;
        Account owner;
        String invitee;
        /** The invitee's account once it accepted. */
        Account accepted;
    }

    private static final List<Invitation> invitations = new ArrayList<>();
    private static int nextCode = 1;

    static void install(CloudServer server) {
        server.onReset(() -> {
            synchronized (invitations) {
                invitations.clear();
                nextCode = 1;
            }
        });
        server.signed("POST", "/v2/share/invite", (account, params) -> {
            String uid = params.get("uid");
            String invitee = params.get("account");
            if (invitee == null || invitee.isEmpty() || invitee.equals(account.account)) {
                return CloudServer.envelope(CloudServer.BAD_PARAMS, null);
            }
            if (!owns(account, uid)) {
                return CloudServer.envelope(CloudServer.NOT_FOUND, null);
            }
            synchronized (invitations) {
                Invitation invitation = find(uid, account, invitee);
                if (invitation == null) {
                    invitation = new Invitation();
                    invitation.code = "share-" + nextCode++;
                    invitation.uid = uid;
                    invitation.owner = account;
                    invitation.invitee = invitee;
                    invitations.add(invitation);
                }
                return CloudServer.envelope(CloudServer.OK, new JSONObject().put("code", invitation.code));
            }
        });
        server.signed("GET", "/v2/share/invitations", (account, params) -> {
            JSONArray list = new JSONArray();
            synchronized (invitations) {
                for (Invitation invitation : invitations) {
                    if (invitation.invitee.equals(account.account)) {
                        list.put(new JSONObject().put("uid", invitation.uid).put("code", invitation.code)
                                .put("fromUser", invitation.owner.account)
                                .put("deviceName", details(invitation.owner, invitation.uid).optString("nickName"))
                                .put("status", invitation.accepted == null ? 1 : 2));
                    }
                }
            }
            return CloudServer.envelope(CloudServer.OK, list);
        });
        server.signed("POST", "/v2/share/accept", (account, params) -> {
            synchronized (invitations) {
                for (Invitation invitation : invitations) {
                    if (invitation.code.equals(params.get("code")) && invitation.invitee.equals(account.account)) {
                        if (invitation.accepted == null) {
                            invitation.accepted = account;
                            JSONObject device = new JSONObject(details(invitation.owner, invitation.uid).toString())
                                    .put("isShare", true).put("isMy", false).put("shareType", 1)
                                    .put("fromUser", invitation.owner.account);
                            synchronized (server) {
                                account.devices.add(invitation.uid);
                                account.deviceDetails.put(invitation.uid, device);
                            }
                        }
                        return CloudServer.envelope(CloudServer.OK, null);
                    }
                }
            }
            return CloudServer.envelope(CloudServer.NOT_FOUND, null);
        });
        server.signed("GET", "/v2/share/users", (account, params) -> {
            JSONArray list = new JSONArray();
            synchronized (invitations) {
                for (Invitation invitation : invitations) {
                    if (invitation.owner == account && invitation.uid.equals(params.get("uid"))) {
                        list.put(new JSONObject().put("account", invitation.invitee)
                                .put("status", invitation.accepted == null ? 1 : 2));
                    }
                }
            }
            return CloudServer.envelope(CloudServer.OK, list);
        });
        server.signed("POST", "/v2/share/quit", (account, params) ->
                CloudServer.envelope(leave(server, account, params.get("uid")) ? CloudServer.OK : CloudServer.NOT_FOUND, null));
        server.signed("POST", "/v2/share/visit", (account, params) ->
                CloudServer.envelope(account.devices.contains(params.get("uid")) ? CloudServer.OK : CloudServer.NOT_FOUND, null));
        server.signed("POST", "/v2/share/remove", (account, params) -> {
            synchronized (invitations) {
                Invitation invitation = find(params.get("uid"), account, params.get("account"));
                if (invitation == null) {
                    return CloudServer.envelope(CloudServer.NOT_FOUND, null);
                }
                invitations.remove(invitation);
                if (invitation.accepted != null) {
                    synchronized (server) {
                        invitation.accepted.devices.remove(invitation.uid);
                        invitation.accepted.deviceDetails.remove(invitation.uid);
                    }
                }
                return CloudServer.envelope(CloudServer.OK, null);
            }
        });
    }

    /**
     * The invitee leaves the share of camera uid that it accepted (its quit, or its removal of the
     * camera from its device list): the camera leaves its device list. False when it has none.
     */
    static boolean leave(CloudServer server, Account account, String uid) {
        synchronized (invitations) {
            for (Invitation invitation : invitations) {
                if (invitation.accepted == account && invitation.uid.equals(uid)) {
                    invitations.remove(invitation);
                    synchronized (server) {
                        account.devices.remove(uid);
                        account.deviceDetails.remove(uid);
                    }
                    return true;
                }
            }
            return false;
        }
    }

    /** Whether account holds camera uid as its own (not shared with it). */
    private static boolean owns(Account account, String uid) {
        return account.devices.contains(uid) && !details(account, uid).optBoolean("isShare");
    }

    private static JSONObject details(Account account, String uid) {
        JSONObject device = account.deviceDetails.get(uid);
        return device != null ? device : new JSONObject();
    }

    private static Invitation find(String uid, Account owner, String invitee) {
        for (Invitation invitation : invitations) {
            if (invitation.owner == owner && invitation.uid.equals(uid) && invitation.invitee.equals(invitee)) {
                return invitation;
            }
        }
        return null;
    }

    /** The accounts camera uid is shared with and that accepted. */
    public static List<String> acceptedBy(String uid) {
        List<String> accounts = new ArrayList<>();
        synchronized (invitations) {
            for (Invitation invitation : invitations) {
                if (invitation.uid.equals(uid) && invitation.accepted != null) {
                    accounts.add(invitation.invitee);
                }
            }
        }
        return accounts;
    }
}
