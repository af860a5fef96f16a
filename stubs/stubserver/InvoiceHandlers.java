/*
 * Part of the stand-in for the app's servers (see StubServer): the calls of the invoice lottery (invoice periods, winning numbers).
 * Answered from stubs/data/invoice/invoice.json: the announced periods with their winning numbers and prizes, and
 * the prize images.
 */
package stubserver;

import com.google.gson.JsonObject;

final class InvoiceHandlers implements StubServer.Handlers {
    @Override
    public void register(StubServer server) {
        // GetInvoiceInfoRespVo: the periods, newest first.
        server.route("GET", "/api/api_get_invoice_info", r -> {
            JsonObject answer = new JsonObject();
            answer.add("invoice", server.data("invoice/invoice.json").getAsJsonObject().get("invoice"));
            return answer;
        });
        // InvoiceResourcesRespVo.
        server.route("GET", "/api/rs_invoice_resources", r -> {
            JsonObject answer = server.data("invoice/invoice.json").getAsJsonObject().getAsJsonObject("resources");
            answer.addProperty("rtnCode", 0);
            answer.addProperty("rtnMsg", "");
            return answer;
        });
    }
}
