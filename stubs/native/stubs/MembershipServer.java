// Stand-in for the membership server (receipts, owned items) and its products API, on LocalServer. It can't ask
// the market whether a purchase is real, so it takes any well-formed receipt; it keeps each package's receipts
// with the account (the bearer token) that sent them and the package's rg_token (it serves one device: the receipts
// of a package share one), and answers from them:
//   POST /api/iapreceipt/v1/register_iapreceipts/{market}/{package} {"receipt_data": {"receipts": [{iap_id, token, type}]}}
//                         {result, error_msg, rg_token, offline_expires_date, owned_items_of_receipts, owned_items}
//   GET  /api/appservice/v1/owned_items/{market}/{package}[/{rg_token}]?show_all=   {offline_expires_date, owned_items}
//        (without an rg_token: the owned items of the bearer token's account; no Authorization: 401)
//   GET  /api/iapreceipt/v1/delete_iapreceipts/{market}?rg_token=&owner_uid=  {"deleted_owneditem_count": {"appservice.OwnedItem": n}}
//   GET  /api/v3/products?rg_token=&status=&app_identifier=&market=&lang=     {result, data: {..., products}}
//        (the products a test hands in for the app, each with is_subscribed and owned_item for the caller)
package stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MembershipServer {
    static final class Receipt {
        String market, pkg, product, token, type, rgToken, owner;
    }

    /** The product page of each app (app_identifier), as a test hands it in. */
    public static final Map<String, JSONArray> products = new HashMap<>();
    private static final List<Receipt> receipts = new ArrayList<>();
    private static final Map<String, String> rgTokens = new HashMap<>();

    /** Starts LocalServer with the membership and products paths; returns its base URL. */
    public static String start() throws Exception {
        String base = LocalServer.url();
        LocalServer.route("/api/iapreceipt/v1/register_iapreceipts/", MembershipServer::register);
        LocalServer.route("/api/appservice/v1/owned_items/", r -> {
            String[] parts = r.path.split("/");
            String owner = owner(r);
            if (parts.length < 8 && owner == null) {
                return LocalServer.Response.text(401, "no access token");
            }
            return json(owned(parts[5], parts[6], parts.length > 7 ? parts[7] : null, parts.length > 7 ? null : owner));
        });
        LocalServer.route("/api/iapreceipt/v1/delete_iapreceipts/", r -> {
            String rgToken = r.queryParameters().getQueryParameter("rg_token");
            int n = 0;
            synchronized (receipts) {
                for (Receipt receipt : new ArrayList<>(receipts)) {
                    if (receipt.rgToken.equals(rgToken) && receipts.remove(receipt)) {
                        n++;
                    }
                }
            }
            return json(new JSONObject().put("deleted_owneditem_count", new JSONObject().put("appservice.OwnedItem", n)));
        });
        LocalServer.route("/api/v3/products", r -> {
            String app = r.queryParameters().getQueryParameter("app_identifier");
            String market = r.queryParameters().getQueryParameter("market");
            JSONArray page = products.get(app);
            if (page == null) {
                return LocalServer.Response.text(404, "no products for " + app);
            }
            String owner = owner(r);
            JSONArray owned = owned(market, app, owner == null ? r.queryParameters().getQueryParameter("rg_token") : null, owner)
                    .getJSONArray("owned_items");
            JSONArray list = new JSONArray();
            for (int i = 0; i < page.length(); i++) {
                JSONObject product = new JSONObject(page.getJSONObject(i).toString());
                String id = product.getJSONObject("inapp").optString("product_id");
                for (int j = 0; j < owned.length(); j++) {
                    if (owned.getJSONObject(j).getString("vsku").equals(id)) {
                        product.put("is_subscribed", true).put("owned_item", owned.getJSONObject(j));
                    }
                }
                list.put(product);
            }
            return json(new JSONObject().put("result", true).put("data", new JSONObject()
                    .put("login_prompt_image_header", new JSONObject()).put("introduce_popup", new JSONArray())
                    .put("notices", new JSONArray()).put("products", list)));
        });
        return base;
    }

    private static LocalServer.Response register(LocalServer.Request r) throws Exception {
        String[] parts = r.path.split("/");
        JSONArray sent = new JSONObject(r.bodyText()).getJSONObject("receipt_data").getJSONArray("receipts");
        List<Receipt> taken = new ArrayList<>();
        String rgToken;
        synchronized (receipts) {
            rgToken = rgTokens.computeIfAbsent(parts[5] + "/" + parts[6], k -> "rg-" + (rgTokens.size() + 1));
            for (int i = 0; i < sent.length(); i++) {
                JSONObject json = sent.getJSONObject(i);
                Receipt receipt = new Receipt();
                receipt.market = parts[5];
                receipt.pkg = parts[6];
                receipt.product = json.optString("iap_id");
                receipt.token = json.optString("token");
                receipt.type = json.optString("type");
                if (receipt.product.isEmpty() || receipt.token.isEmpty() || !(receipt.type.equals("inapp") || receipt.type.equals("subs"))) {
                    return json(new JSONObject().put("result", false).put("retryable", false).put("error_msg", "bad receipt " + json));
                }
                for (Receipt known : receipts) {
                    if (known.token.equals(receipt.token)) {
                        receipt = known; // a receipt registered again
                    }
                }
                if (receipt.rgToken == null) {
                    receipt.rgToken = rgToken;
                    receipts.add(receipt);
                }
                if (owner(r) != null) {
                    receipt.owner = owner(r);
                }
                taken.add(receipt);
            }
        }
        JSONArray ofReceipts = new JSONArray();
        for (Receipt receipt : taken) {
            ofReceipts.put(item(receipt));
        }
        String owner = owner(r);
        JSONObject owned = owned(parts[5], parts[6], owner == null ? rgToken : null, owner);
        return json(owned.put("result", true).put("rg_token", rgToken).put("owned_items_of_receipts", ofReceipts));
    }

    /** The owned items of an rg_token, or of an account. */
    private static JSONObject owned(String market, String pkg, String rgToken, String owner) throws Exception {
        JSONArray items = new JSONArray();
        synchronized (receipts) {
            for (Receipt receipt : receipts) {
                if (receipt.market.equals(market) && receipt.pkg.equals(pkg)
                        && (rgToken != null ? rgToken.equals(receipt.rgToken) : owner != null && owner.equals(receipt.owner))) {
                    items.put(item(receipt));
                }
            }
        }
        long now = System.currentTimeMillis() / 1000;
        return new JSONObject().put("offline_expires_date", now + 7 * 24 * 3600).put("owned_items", items);
    }

    private static JSONObject item(Receipt receipt) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        boolean subs = receipt.type.equals("subs");
        JSONObject item = new JSONObject().put("vsku", receipt.product).put("kind", subs ? "subs" : "nc-item")
                .put("included_vskus", new JSONArray()).put("begin_date", now).put("status", 0).put("available", true)
                .put("origin_market", receipt.market).put("origin_bundle_or_pkg", receipt.pkg)
                .put("origin_inapp_id", receipt.product).put("origin_purchase_token", receipt.token);
        return subs ? item.put("end_date", now + 30 * 24 * 3600) : item;
    }

    private static String owner(LocalServer.Request r) {
        String auth = r.headers.get("Authorization");
        return auth != null && auth.startsWith("Bearer ") && auth.length() > 7 ? auth.substring(7) : null;
    }

    private static LocalServer.Response json(JSONObject json) {
        return LocalServer.Response.json(json.toString());
    }

    public static synchronized void reset() {
        products.clear();
        synchronized (receipts) {
            receipts.clear();
            rgTokens.clear();
        }
    }

    private MembershipServer() {
    }
}
