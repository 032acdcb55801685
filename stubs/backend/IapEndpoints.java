// Stand-in for the game server's in-app purchase endpoints: the Lebi market's products, the
// player's Lebi balance, WeChat charge orders and purchase logs. The balance starts at 0 on each
// start; only a test's own call sets it.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

public class IapEndpoints {
    /** marketPid, type, title, price in Lebi. */
    private static final String[][] PRODUCTS = {
            {"lebi.gem.60", "consumable", "60 gems", "60"},
            {"lebi.gem.300", "consumable", "300 gems", "300"},
            {"lebi.pass.month", "subscription", "Monthly pass", "150"},
    };

    /** The player's Lebi balance. */
    public static volatile int balance;
    private static int orders;

    static void register(BackendStandIn backend) {
        balance = 0;
        backend.on("/iapv4/product", request -> {
            JSONArray list = new JSONArray();
            for (String[] product : PRODUCTS) {
                if (product[1].equals(request.json().optString("type"))) {
                    list.put(new JSONObject().put("marketPid", product[0]).put("title", product[2])
                            .put("currency", "LEBI").put("price", Integer.parseInt(product[3])));
                }
            }
            return new JSONObject().put("result", 0).put("product_list", list);
        });
        backend.on("/iapv4/lebi/balance", request -> new JSONObject().put("result", 0).put("balance", balance));
        // A WeChat prepay order for whole packages of 100 Lebi at 1 fen each, at least one package.
        backend.on("/iapv4/lebi/charge", request -> {
            int money = Math.max(1, (request.json().optInt("amount") + 99) / 100) * 100;
            String order = "lebi" + (++orders);
            return new JSONObject().put("result", 0).put("uri", "lebi://wxpay?partnerid=1900000001&prepay_id=wx" + order
                    + "&package=WXPay&cash=" + money + "&money=" + money + "&orderid=" + order
                    + "&timestamp=" + System.currentTimeMillis() / 1000 + "&nonce_str=" + order + "&svc=0");
        });
        backend.on("/iapv4/purchase_log", request -> {
            balance -= request.json().optInt("price");
            return new JSONObject().put("result", 0).put("balance", balance);
        });
    }
}
