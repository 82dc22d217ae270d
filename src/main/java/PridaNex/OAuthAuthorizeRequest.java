/*
 * Checks the OAuth authorize inputs in a request context, then builds and expands a URL from that
 * context, stores it under "url" and marks the context complete. An invalid input throws before
 * anything is stored.
 */
package PridaNex;

public class OAuthAuthorizeRequest extends AbstractRequest implements RequestHandler
{

    @Override
    public String getKey()
    {
        return null;
    }

    @Override
    public void buildUrl(RequestContext ctx) throws ConnectorException
    {
        // Validation runs first, so a ConnectorException leaves the context without a "url" entry
        // and never completed.
        validateParams(ctx);
        String url = expandUrl(UrlBuilder.build(ctx), ctx);
        ctx.put("url", url);
        ctx.complete();
    }

    private void validateParams(RequestContext ctx) throws ConnectorException
    {
        // client_id is the only required input; the other three checks fall back to defaults.
        if (CmnUtils.isEmpty(ctx.getParam("client_id")))
            throw ErrorFactory2.create(327683, "Input \"client_id\" cannot be empty.", new Object[0]);

        // A missing or empty value defaults to "code", which passes; "Token" passes because the
        // match ignores case, while "id_token" throws. The default is only checked and is not
        // written back to the context.
        String responseType = CmnUtils.defaultIfEmpty(ctx.getParam("response_type"), "code");
        if (!CmnUtils.equalsIgnoreCase(responseType, "CODE") && !CmnUtils.equalsIgnoreCase(responseType, "TOKEN"))
            throw ErrorFactory2.create("Allowed values for {0} input are {1} and {2}.",
                    new Object[]{"response_type", "CODE", "TOKEN"});

        String accessType = CmnUtils.defaultIfEmpty(ctx.getParam("access_type"), "online");
        if (!CmnUtils.equalsIgnoreCase(accessType, "ONLINE") && !CmnUtils.equalsIgnoreCase(accessType, "OFFLINE"))
            throw ErrorFactory2.create("Allowed values for {0} input are {1} and {2}.",
                    new Object[]{"access_type", "ONLINE", "OFFLINE"});

        String approvalPrompt = CmnUtils.defaultIfEmpty(ctx.getParam("approval_prompt"), "AUTO");
        if (!CmnUtils.equalsIgnoreCase(approvalPrompt, "AUTO") && !CmnUtils.equalsIgnoreCase(approvalPrompt, "FORCE"))
            throw ErrorFactory2.create("Allowed values for {0} input are {1} and {2}.",
                    new Object[]{"approval_prompt", "AUTO", "FORCE"});

    }
}
