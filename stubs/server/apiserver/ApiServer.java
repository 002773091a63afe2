/*
 * Stand-in for the loyalty programme's API server, which can't be had here. It serves the app's GET
 * requests on 127.0.0.1 under both bases that the app's URLs name, and computes every answer from
 * state that it keeps in memory, loaded at start from a JSON data file (stubs/server/data.json, or
 * another one that a start names): vendors, cards and campaigns. Each answer has the shape
 * {"<endpoint>Result":[...]} that the app reads.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer implements HttpHandler {

    public static final String DATA = "stubs/server/data.json";

    public final JSONObject data;
    public HttpServer server;
    private final Map<String, JSONObject> vendorsByToken = new HashMap<>();

    private ApiServer(JSONObject data) {
        this.data = data;
    }

    /** Starts a server on the port (0: a free one) with the state of the data file. */
    public static ApiServer start(int port, String dataFile) throws IOException, JSONException {
        ApiServer api = new ApiServer(new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)));
        api.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        api.server.createContext("/inloya_api/api.svc/", api);
        api.server.createContext("/vendor_api/api.svc/", api);
        api.server.start();
        return api;
    }

    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getRawPath().substring(exchange.getHttpContext().getPath().length()).split("/", -1);
        for (int i = 0; i < path.length; i++) {
            path[i] = URLDecoder.decode(path[i].replace("+", "%2B"), "UTF-8");
        }
        int status = 200;
        String body;
        try {
            JSONArray answer = answer(path);
            if (answer == null) {
                status = 404;
                answer = new JSONArray().put(result("error", "No such endpoint"));
            }
            body = new JSONObject().put(path[0] + "Result", answer).toString();
        } catch (JSONException | RuntimeException e) {
            status = 400;
            body = "{}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONArray answer(String[] path) throws JSONException {
        String endpoint = path[0];
        if (endpoint.equals("vendorlogin")) {
            return one(vendorLogin(path[1], path[2]));
        }
        JSONObject vendor = vendorsByToken.get(path[1]);
        if (vendor == null) {
            return one(result("error", "Unknown token: log in again"));
        }
        switch (endpoint) {
            case "Login_ShortCode":
                boolean right = !vendor.optString("shortcode").isEmpty() && vendor.optString("shortcode").equals(path[2]);
                return one(right ? result("ok", "") : result("error", "Wrong code"));
            case "qrcode":
                return one(qrcode(path[2]));
            case "cardincrement":
                return one(cardIncrement(card(path[2]), path[3], path[4], path[5], path[6]));
            case "get_vendor_services":
                return services(card(path[2]));
            case "campaignincrement":
                return one(campaignIncrement(find("campaigns", "code", path[2]), Integer.parseInt(path[4]), path[5]));
            case "campaign_promocodes_congrats":
                return one(congrats(find("campaigns", "code", path[2]), path[4]));
            case "create_buffer_transaction":
                return one(bufferTransaction(vendor, path[2], path[3]));
            default:
                return null;
        }
    }

    private JSONObject vendorLogin(String login, String password) throws JSONException {
        JSONObject vendor = find("vendors", "login", login);
        if (vendor == null || !vendor.getString("password").equals(password)) {
            return result("error", "Wrong user name or password").put("authtype", "").put("shortcode", false);
        }
        String token = UUID.randomUUID().toString();
        vendorsByToken.put(token, vendor);
        return result("ok", "").put("token", token).put("authtype", vendor.getString("type"))
                .put("shortcode", !vendor.optString("shortcode").isEmpty())
                .put("multi_vaucher", vendor.getBoolean("multi_vaucher"));
    }

    private JSONObject qrcode(String code) throws JSONException {
        JSONObject card = code.startsWith("phonenumber~")
                ? find("cards", "phone", code.substring("phonenumber~".length())) : find("cards", "code", code);
        if (card != null) {
            return result("ok", card.getString("code")).put("type", "card")
                    .put("card_balance", card.getString("balance")).put("inc", card.getBoolean("inc"))
                    .put("dec", card.getBoolean("dec")).put("loyality_type", card.getString("loyality_type"));
        }
        JSONObject campaign = find("campaigns", "code", code);
        if (campaign != null) {
            return result("ok", campaign.getString("text") + "\n" + stamps(campaign)).put("type", "campaign");
        }
        return result("error", "Code " + code + " was not found");
    }

    private JSONObject cardIncrement(JSONObject card, String amount, String cnum, String action, String comment) throws JSONException {
        if (card == null) {
            return result("error", "Unknown card");
        }
        BigDecimal balance = new BigDecimal(card.getString("balance"));
        JSONObject operation = new JSONObject().put("action", action);
        if (action.startsWith("service~")) {
            JSONObject service = find(card.getJSONArray("services"), "id", action.substring("service~".length()));
            if (service == null) {
                return result("error", "The card has no such service");
            }
            operation.put("service", service.getString("name"));
        } else {
            BigDecimal sum;
            try {
                sum = new BigDecimal(amount);
            } catch (NumberFormatException e) {
                return result("error", "Wrong amount");
            }
            if (!(action.equals("inc") || action.equals("dec")) || !card.getBoolean(action)) {
                return result("error", "The card does not allow this operation");
            }
            if (action.equals("dec") && balance.compareTo(sum) < 0) {
                return result("error", "The balance is too small");
            }
            balance = (action.equals("inc") ? balance.add(sum) : balance.subtract(sum)).stripTrailingZeros();
            card.put("balance", balance.toPlainString());
            operation.put("amount", amount).put("check", cnum.equals("~") ? "" : cnum).put("comment", comment.equals("~") ? "" : comment);
        }
        card.getJSONArray("history").put(operation);
        return result("ok", "Balance: " + balance.toPlainString()).put("current_balance", balance.toPlainString());
    }

    private JSONArray services(JSONObject card) throws JSONException {
        JSONArray services = new JSONArray();
        JSONArray ofCard = card == null ? new JSONArray() : card.getJSONArray("services");
        for (int i = 0; i < ofCard.length(); i++) {
            services.put(new JSONObject().put("name", ofCard.getJSONObject(i).getString("name"))
                    .put("value", ofCard.getJSONObject(i).getString("id")));
        }
        return services;
    }

    private JSONObject campaignIncrement(JSONObject campaign, int count, String type) throws JSONException {
        if (campaign == null) {
            return result("error", "Unknown campaign").put("gift_count", 0);
        }
        int owed = campaign.getInt("gifts");
        JSONObject answer;
        if (type.equals("no")) {
            int stamps = campaign.getInt("stamps") + count;
            int gifts = stamps / campaign.getInt("stamps_per_gift");
            owed += gifts;
            campaign.put("stamps", stamps % campaign.getInt("stamps_per_gift"));
            answer = gifts > 0 ? result("congrats", "A gift is won! Gifts owed: " + owed) : result("ok", stamps(campaign));
        } else if (owed < count) {
            answer = result("error", "Gifts owed: " + owed);
        } else {
            owed -= count;
            campaign.put("given", campaign.getInt("given") + count);
            answer = result("ok", "Gifts handed out: " + count);
        }
        campaign.put("gifts", owed);
        return answer.put("gift_count", owed);
    }

    private JSONObject congrats(JSONObject campaign, String when) throws JSONException {
        if (campaign == null) {
            return result("error", "Unknown campaign");
        }
        if (when.equals("now")) {
            campaign.put("congratulated", campaign.getInt("congratulated") + campaign.getInt("given")).put("given", 0);
        }
        return result("ok", "");
    }

    private JSONObject bufferTransaction(JSONObject vendor, String code, String description) throws JSONException {
        if (card(code) == null && find("campaigns", "code", code) == null) {
            return result("error", "Code " + code + " was not found");
        }
        data.getJSONArray("buffer").put(new JSONObject().put("vendor", vendor.getString("login")).put("code", code)
                .put("description", description.replace("~", "/").replace("&", "+")).put("status", "waiting"));
        return result("ok", "Sent for approval");
    }

    private String stamps(JSONObject campaign) throws JSONException {
        return "Stamps: " + campaign.getInt("stamps") + "/" + campaign.getInt("stamps_per_gift");
    }

    // A card by its code or by its phone, as the app names it after a search
    private JSONObject card(String code) throws JSONException {
        JSONObject card = find("cards", "code", code);
        return card != null ? card : find("cards", "phone", code);
    }

    private JSONObject find(String list, String key, String value) throws JSONException {
        return find(data.getJSONArray(list), key, value);
    }

    private static JSONObject find(JSONArray list, String key, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString(key).equals(value)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject result(String result, String message) throws JSONException {
        return new JSONObject().put("result", result).put("message", message);
    }

    private static JSONArray one(JSONObject answer) {
        return new JSONArray().put(answer);
    }
}
