/*
 * Looks up a default identifier for a Mailchimp resource. It temporarily rewrites the shared
 * request into a one-item GET on the matching collection, runs it, and takes the id of the first
 * returned row. Ids nested under a list, workflow or campaign first obtain the parent id from the
 * request, the inputs or a recursive lookup, and a looked-up parent is stored back on the request.
 * Rows arrive through handleResponse into records, which is cleared after every lookup so an
 * instance can be reused.
 */
package PridaNex;

import java.util.Hashtable;
import java.util.Vector;

public class MailchimpIdResolver
    implements RequestBuilder
{
	/**
	 * Rows collected during one resolveId call; only the first one is read.
	 */
	private Vector records;

	/**
	* Default constructor
	*/
	public MailchimpIdResolver () {
		super();

		this.records = new Vector();
	}

	public String resolveId (RequestContext requestContext, HttpResponse request,
		String id, String replaceName, String resource, Job jobInstance,
		Hashtable<String, FilterTerm> inputs)
		throws ConnectorException
	{

		String resource_path = "";
        String xpath = "";
        String parentId = "";
        String tempId = "";
        String result = "";
		String tmpResource;
		String tmpMethod;

		// Lowercasing makes the match case-insensitive, so MemberId and memberid take the same
		// branch.
		String idName = id.toLowerCase();

        // Saved before the request is rewritten, so it can be put back afterwards.
        String tmpxpath = request.get("xpath");

        if(idName.equals("listid"))
        {
        	resource_path = "lists";
        	xpath = "lists";
        }
		else if(idName.equals("emailid"))
		{
			// A workflow id on the request wins over inputs. Only when neither has one is it
			// looked up, using a fresh resolver so that its rows stay separate from this
			// instance's records.
			if (request.get("workflowid") == null && !inputs.containsKey("workflowid"))
            {
                parentId = new MailchimpIdResolver().resolveId(requestContext,
                    request, "workflowid", "workflow_id", resource, jobInstance,
                    inputs);



                // Storing the found parent lets later lookups on the same request reuse it instead
                // of querying again.
                request.set("workflowid",parentId);
            }
            else
            {
                parentId = request.get("workflowid") == null ? inputs.get("workflowid").getValue() : request.get("workflowid");
            }
			resource_path = "automations/{workflow_id}/emails".replace("{workflow_id}",parentId);
			xpath = "emails";
		}
		else if(idName.equals("campaignid"))
		{
			resource_path = "campaigns";
			xpath = "campaigns";
		}
		else if(idName.equals("workflowid"))
		{
			resource_path = "automations";
			xpath = "automations";
		}
		else if(idName.equals("conversationid"))
		{
			resource_path = "conversations";
			xpath = "conversations";
		}
		else if(idName.equals("folderid"))
		{
			resource_path = "file-manager/folders";
			xpath = "folders";
		}
		else if(idName.equals("categoryid"))
		{
			if(request.get("listid") == null && !inputs.containsKey("listid"))
            {
                parentId = new MailchimpIdResolver().resolveId(requestContext,
                    request, "listid", "list_id", resource, jobInstance,
                    inputs);
                request.set("listid",parentId);
            }
            else
            {
                if(request.get("listid") == null)
                {
                    parentId = inputs.get("listid").getValue();
                }
                else{
                    parentId = request.get("listid");
                }
            }
			resource_path = "/lists/{list_id}/interest-categories".replace("{list_id}",parentId);
			xpath = "categories";
		}
		else if(idName.equals("urlid"))
		{
			if(request.get("campaignid") == null && !inputs.containsKey("campaignid"))
            {
                parentId = new MailchimpIdResolver().resolveId(requestContext,
                    request, "campaignid", "campaign_id", resource, jobInstance,
                    inputs);
                request.set("campaignid",parentId);
            }
            else
            {
                if(request.get("campaignid") == null)
                {
                    parentId = inputs.get("campaignid").getValue();
                }
                else{
                    parentId = request.get("campaignid");
                }
            }
			resource_path = "reports/{campaign_id}/click-details".replace("{campaign_id}",parentId);
			xpath = "urls_clicked";
		}
		else if(idName.equals("memberid"))
		{
			// Example: for memberid with no listid on the request or in inputs, the lists
			// collection is queried first, and its first id, say L, yields the path
			// lists/L/members.
			if(request.get("listid") == null && !inputs.containsKey("listid"))
            {
                parentId = new MailchimpIdResolver().resolveId(requestContext,
                    request, "listid", "list_id", resource, jobInstance,
                    inputs);
                request.set("listid",parentId);
            }
            else
            {
                if(request.get("listid") == null)
                {
                    parentId = inputs.get("listid").getValue();
                }
                else{
                    parentId = request.get("listid");
                }
            }
			resource_path = "lists/{list_id}/members".replace("{list_id}",parentId);
			xpath = "members";
		}
		else if(idName.equals("segmentid"))
		{
			if(request.get("listid") == null && !inputs.containsKey("listid"))
            {
                parentId = new MailchimpIdResolver().resolveId(requestContext,
                    request, "listid", "list_id", resource, jobInstance,
                    inputs);
                request.set("listid",parentId);
            }
            else
            {
                if(request.get("listid") == null)
                {
                    parentId = inputs.get("listid").getValue();
                }
                else{
                    parentId = request.get("listid");
                }
            }
			resource_path = "lists/{list_id}/segments".replace("{list_id}",parentId);
			xpath = "segments";
		}
		else if(idName.equals("surveyid"))
		{
			resource_path = "reporting/surveys";
			xpath = "surveys";
		}
        else{
            // Any other id name fails with an error naming the id and the requested resource.
            throw ErrorFactory2.create("The {0} input must be set to retrieve data from [{1}].", idName, resource);
        }

		// resource, method and count are saved so the main request can be restored after the
		// lookup query.
		tmpResource = request.get("resource");
        tmpMethod = request.get("method");
        String tmpCount = request.get("count");
        request.set("resource", resource_path);
        request.set("method", "GET");
        // Only the id field of the first item is requested, with xpath pointing at the collection
        // array.
        request.set("fields", xpath + ".id");
        request.set("count", "1");
        request.set("columns", "id");
        request.set("columnxpaths", "id");
        request.set("aggregates", "");
        request.set("aggregatexpaths", "");
        request.set("xpath", xpath);
        request.set("multiitemresponse", "true");


		// The resolver passes itself as the response handler, so each returned row lands in
		// records through handleResponse.
		requestContext.execute(new MailchimpRequest(), request, this);
        request.set("xpath", tmpxpath);
		request.set("resource", tmpResource);
		request.set("method", tmpMethod);
		request.set("count", tmpCount);
		/*
		 ensures this does not interfere with the main transaction.
		 */
		request.set("columns", "");
		request.set("columnxpaths", "");

		// With no rows, the result stays an empty string, and a missing-data message is logged
		// only when a job is present.
		if(records.size() > 0)
		{
			result = ((HttpResponse)records.get(0)).get("id");
		}
		else
		{
			if (jobInstance != null)
			{
				jobInstance.log(3, LogCategory.MISSING_DATA,
					"No records found for path: [" + resource_path + "]." +
					"  The " + idName+ " input must be set to retrieve data from [" +
					resource + "].");
			}
		}
		// Clearing keeps rows from this lookup from leaking into the next call on the same
		// instance.
		records.clear();

		return result;
	}

	/**
	 * Callback to store records retrieved.
	 * <p>
	 * @param  row  A single row of data that was received
	 */
	@Override
	public void handleResponse (HttpResponse row)
		throws ConnectorException
	{
		records.add(row);
	}
}
