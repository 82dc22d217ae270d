/*
 * Builds one Mailchimp API call from the operation's settings and the request parameters, sends
 * it, and writes the result rows, with an optional file download afterwards. execute picks a
 * branch from the shape of the resource path, fills its placeholders, puts any JSON body in the
 * "postdata" setting and sets hasPostData. requestContext.execute then sends the call with this
 * object as the response handler, so handleResponse sets responded, keeps the download URL for
 * account exports and commits rows. When a captured download URL is present, execute makes a
 * second, binary GET and sends the bytes to a file, a caller stream or the filedata column.
 */
package PridaNex;

import java.io.OutputStream;
import java.sql.Types;

public class MailchimpRequestHandler extends MailChimpDataSource implements RequestHandler, ResponseHandler {
	/**
	 * hasPostData marks calls treated as actions, and responded records that handleResponse ran;
	 * together they decide whether execute commits its own Success row.
	 */
	private boolean hasPostData=false, responded=false;
	/**
	 * Only set by handleResponse when isAccountExport is true; a non-empty value triggers the
	 * download step at the end of execute.
	 */
	private String downloadUrl;
	private boolean isAccountExport;

	@Override
	public void execute(RequestContext requestContext) throws ConnectorException {
		// Runs before anything below reads session, settings or output.
		this.initialize(requestContext);
		String paramValue = "";
		
		session.setOperationInfo(requestContext.getParameter("constraintType"), requestContext.getParameter("operationName"));
		
		//Operation specific logics
		String resourceStr;
		// For this operation, the resource and the column and aggregate mappings come from the
		// stored operation definition instead of the current settings, with aggregates defaulting
		// to an empty string.
		if(SettingsUtil.areEqual(this.getOperationName(),"CreateSegmentSnapshotMembers")){
			OperationDefinition od = PropertyStore.getOperation(session, "CreateSegmentSnapshotMembers");
			resourceStr = od.get("resource");
			settings.set("columns", od.get("columns"));
			settings.set("columnxpaths", od.get("columnxpaths"));
			settings.set("aggregates", SettingsUtil.defaultIfNull(od.get("aggregates"), ""));
			settings.set("aggregatexpaths", SettingsUtil.defaultIfNull(od.get("aggregatexpaths"), ""));
		}else{
			resourceStr = settings.get("resource");
		}
		
		
		// Branches are tried in order and the first match wins; a null resource falls through to
		// the final branch. The leading slash keeps "/unschedule" out of this branch, because its
		// last nine characters are "nschedule", not "/schedule".
		if((resourceStr != null) && (resourceStr.endsWith("/schedule"))){
			// ScheduleTime is parsed and rewritten in the "yyyy-MM-dd'T'HH:mm:sszzz" pattern used
			// in the request body.
			String scheduleTime = DateFormatter.parse(settings.get("ScheduleTime"), false, true).format("yyyy-MM-dd'T'HH:mm:sszzz", false);
			String timewarp = settings.get("Timewarp");
			String batchCount = settings.get("BatchCount");
			String batchDelay = settings.get("BatchDelay");

			String campaignID = requestContext.getParameter("CampaignID");
			String postdata;
			
			if(SettingsUtil.isEmpty(campaignID)){
				throw ErrorFactory2.formatted("The {0} must be specified", new Object[]{"CampaignID"});	
			}else{
				resourceStr = resourceStr.replace("{campaign_id}", campaignID);
			}
			
			//Scenario where both are specified.
			if(SettingsUtil.toBoolean(timewarp, false) && (!SettingsUtil.isEmpty(batchDelay) || !SettingsUtil.isEmpty(batchCount))){
				// Timewarp set to true together with any batch value is rejected before any body
				// is built.
				throw ErrorFactory2.invalid("Either Timewarp or BatchCount and BatchDelay can be specified, not both.");
			}else{
				
				//Request body.
				postdata = "{" + "\"schedule_time\":\"" + scheduleTime + "\","
				
						//Time warp will be true or false only.
						+ "\"timewarp\":" + (SettingsUtil.toBoolean(timewarp, false)?"true":"false")
						
						//Batch delivery is only sent when batch values are given.
						+ ((SettingsUtil.isEmpty(batchDelay) && SettingsUtil.isEmpty(batchCount))?"":(
										",\"batch_delivery\": {"
										+"\"batch_delay\":" + SettingsUtil.toInt(batchDelay, 1) + ","
										+"\"batch_count\":" + SettingsUtil.toInt(batchCount, 1) + "}"
								 	)
						) + "}";
				
				// Example: Timewarp empty, BatchCount "5" and BatchDelay empty give
				// {"schedule_time":"…","timewarp":false,"batch_delivery":
				// {"batch_delay":1,"batch_count":5}}, the missing delay taking toInt's default
				// argument of 1.
				settings.set("resource", resourceStr);
				settings.set("postdata", postdata);
				
				//Set post data to true.
				this.hasPostData=true;
			}
		}else if((resourceStr != null) && (resourceStr.endsWith("/test"))){
			String testEmails = settings.get("TestEmails");
			String sendType = settings.get("SendType");
			String campaignID = requestContext.getParameter("CampaignID");
			
			// TestEmails is a comma-separated list that becomes the JSON array of test addresses.
			String[] testEmailList = SettingsUtil.split(testEmails, true, ",");
			StringBuilder sb = new StringBuilder();
			String postdata;
			
			if(SettingsUtil.isEmpty(campaignID)){
				throw ErrorFactory2.formatted("The {0} must be specified", new Object[]{"CampaignID"});
			}else{
				resourceStr = resourceStr.replace("{campaign_id}", campaignID);
			}
			
			//Request body.
			sb.append("[");
				for(String ce:testEmailList){
					// Before the first address the builder holds only "[" (length 1), so a comma
					// goes in only between entries; "a@x,b@x" gives ["a@x","b@x"].
					if(sb.length()>1){
						sb.append(",");
					}
					// Backslashes are escaped before quotes, so the backslash added in front of a
					// quote is not doubled again.
					sb.append("\"" + ce.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
				}
			sb.append("]");
			
			// send_type is lowercased and escaped the same way as the addresses.
			postdata = "{" + "\"test_emails\":" + sb.toString() + "," + "\"send_type\":\"" + sendType.toLowerCase().replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
			
			settings.set("resource", resourceStr);
			settings.set("postdata", postdata);
			
			//Set post data to true.
			this.hasPostData=true;
			
		}else if((resourceStr != null) && resourceStr.endsWith("queue")){
			// The workflowid and emailid values fill the resource placeholders in that order; the
			// body carries only email_address.
			String workflow_id = settings.get("workflowid");
			String workflow_emailid = settings.get("emailid");
			String mail_address = settings.get("emailaddress");
			JsonBuilder bodyBuilder = new JsonBuilder();
			
			bodyBuilder.add("/json/email_address", mail_address, JsonValueType.STRING);
			
			settings.set("postdata", bodyBuilder.toString());
			String urlPath = SettingsUtil.fillPlaceholders(resourceStr, new String[]{workflow_id, workflow_emailid});
			settings.set("resource", urlPath);
			
			//Set post data to true.
			this.hasPostData=true;
		}else if((resourceStr != null) && resourceStr.endsWith("removed-subscribers")){
			String workflow_id = settings.get("workflowid");
			String mail_address = settings.get("emailaddress");
			
			JsonBuilder bodyBuilder = new JsonBuilder();
			
			bodyBuilder.add("/json/email_address", mail_address, JsonValueType.STRING);
			settings.set("postdata", bodyBuilder.toString());
			// Only the workflow id fills a placeholder here.
			String urlPath = SettingsUtil.fillPlaceholders(resourceStr, new String[]{workflow_id});
			settings.set("resource", urlPath);
			
			//Set post data to true.
			this.hasPostData=true;
		}else if((resourceStr != null) && resourceStr.endsWith("tags")){
			String listid = settings.get("listid");
			String memberid = settings.get("memberid");
		
			
			//Forming request body.
			JsonBuilder bodyBuilder;
			try{
				bodyBuilder = new JsonBuilder();
				
				paramValue = requestContext.getParameter("TagsAggregate");

				// A TagsAggregate value that does not start with "#temp" is inserted as raw JSON;
				// otherwise it names a temporary table whose rows appendTagsJson turns into tag
				// objects.
				if(!SettingsUtil.startsWith(paramValue, "#temp",true)){
					bodyBuilder.add("/json/tags", paramValue, JsonValueType.JSON);
				}else{
					appendTagsJson(paramValue, bodyBuilder);
				}
			}catch(Exception e){
				throw ExceptionUtils.wrap(e);
			}
				
			paramValue = requestContext.getParameter("issyncing");
			if(!SettingsUtil.isEmpty(paramValue)){
				// is_syncing is added only when the parameter has a value.
				bodyBuilder.add("/json/is_syncing", paramValue, JsonValueType.BOOLEAN);
			}
			
			settings.set("postdata", bodyBuilder.toString());
				
			String urlPath = SettingsUtil.fillPlaceholders(resourceStr, new String[]{listid, memberid});
			settings.set("resource", urlPath);
			this.hasPostData=true;
		}else if((resourceStr != null) && (resourceStr.endsWith("/cancel-send") 
				|| resourceStr.endsWith("/pause") || resourceStr.endsWith("/resume") 
				|| resourceStr.endsWith("/send") || resourceStr.endsWith("/unschedule"))){
			
			// These action endpoints build no body, but hasPostData is still set so that execute
			// commits a Success row when no response row arrives.
			String campaignID = requestContext.getParameter("CampaignID");
					
			if(SettingsUtil.isEmpty(campaignID)){
				throw ErrorFactory2.formatted("The {0} must be specified", new Object[]{"CampaignID"});	
			}else{
				resourceStr = resourceStr.replace("{campaign_id}", campaignID);
			}
			
			settings.set("resource", resourceStr);
			
			//Set post data to true.
			this.hasPostData=true;
			
		}else if((resourceStr != null) && resourceStr.startsWith("account-exports/")){
			// Marks the call so handleResponse keeps download_url; hasPostData stays false here,
			// so handleResponse commits no rows for this call.
			isAccountExport=true;
			
			String exportID = requestContext.getParameter("ExportId");
			
			if(SettingsUtil.isEmpty(exportID)){
				throw ErrorFactory2.plain("The Account Export ID must be specified");
			}else{
				resourceStr = SettingsUtil.replaceToken(resourceStr, "{export_id}", exportID);
			}
			
			settings.set("resource", resourceStr);
			
		}else if((resourceStr != null) && resourceStr.endsWith("default-content")){
			String templateID = requestContext.getParameter("templateid");
			// The templateid value fills the single placeholder without an emptiness check.
			String resource  = SettingsUtil.fillPlaceholder(resourceStr, templateID);
			
			settings.set("resource", resource);
			
			//Set HasPostData to true.
			hasPostData=true;
			
		} else if ((resourceStr != null) && resourceStr.endsWith("/snapshots")) {
		    
		    //Set to true
		    hasPostData = true;
		    
		    //Get the input params for Create Snapshot
		    String listId = requestContext.getParameter("ListId");
		    String segmentId = requestContext.getParameter("ListSegmentId");
		    
		    
		    //If either of them is empty throw error.
		    if(SettingsUtil.isEmpty(listId) || SettingsUtil.isEmpty(segmentId)){
		        throw ErrorFactory2.coded(393220, "The following params are required : {0}.", new Object[]{"ListId and ListSegmentId"});	
		    }
		    
		    String resource = SettingsUtil.fillPlaceholders(resourceStr, new String[] {listId, segmentId});
		    settings.set("resource", resource);
		    // Create Snapshot forces a POST and asks for the response to be parsed.
		    settings.set("httpMethod", "POST");
		    settings.set("parseResponse", "true");

		    //To select from the vector item
		    settings.set("usevectoritem", "true");
		    
		}		else{
			//Fetching up user required inputs.
			String requiredInputs = settings.get("RequiredInputs");
			// RequiredInputs names the parameters whose values fill the resource placeholders in
			// order. For example, "ListId,MemberId" gives rawData [ListId value, MemberId value],
			// and any empty value aborts before the call.
			String[] requiredInputsArr = SettingsUtil.split(requiredInputs, true, ",");
			
			//Creating array of string
			String[] rawData = new String[requiredInputsArr.length];
			
			for(int i=0;i<requiredInputsArr.length;i++){
				rawData[i] = requestContext.getParameter(requiredInputsArr[i]);
				
				//Ensuring that input is not null or empty.
				if(SettingsUtil.isEmpty(rawData[i])){
					throw ErrorFactory2.coded(393220, "The following params cannot be empty or null : {0}.", new Object[]{requiredInputsArr[i]});
				}
			}
		
			String urlPath = SettingsUtil.fillPlaceholders(resourceStr, rawData);
			settings.set("resource", urlPath);
			
			//Request body from the inputs that name a JSON path.
			JsonBuilder bodyBuilder = new JsonBuilder();
			// Each parameter with a value and an other:jsonpath attribute becomes a body field at
			// that path. Timestamp values are reformatted first, and other:isArray selects the
			// ARRAY value type instead of STRING.
			for(ParamDefinition pd : PropertyStore.getParams(requestContext, this.getOperationName())){
				String val = requestContext.getParameter(pd.getName());
				if(!SettingsUtil.isEmpty(val) && !SettingsUtil.isEmpty(pd.getAttribute("other:jsonpath"))){
					if(pd.getType() == Types.TIMESTAMP) val = DateFormatter.parse(val, false, true).format("yyyy-MM-dd'T'HH:mm:sszzz", false);
					bodyBuilder.add("/json/" + pd.getAttribute("other:jsonpath"), val, SettingsUtil.toBoolean(pd.getAttribute("other:isArray"), false) ? JsonValueType.ARRAY : JsonValueType.STRING);
				}
			}
			settings.set("postdata", bodyBuilder.toString());
			
			//Set post data to true.
			this.hasPostData=true;
		}

		try {
			// Passing this registers handleResponse for the response rows.
			requestContext.execute(new ResponseCallback(), settings, this);
			//Actions answer 204 with no body, so no row reached handleResponse.
			if(this.hasPostData && !responded){
				output.set("Success", "true");
				output.commit();
			}
		} catch (ConnectorException e) {
			// A recoverable failure is reported as a Success "false" row instead of an exception;
			// any other failure is rethrown.
			if(ExceptionUtils.isRecoverable(e)){
				output.set("Success", "false");
				output.commit();
				
			}else{
				throw e;
			}
		}
		
		//Process download url if setup.
		if(!SettingsUtil.isEmpty(downloadUrl)){
			//If file is being stored on disk then FileLocation would be Non-Empty.
			//Otherwise the output would be part of the response.

			String fileLocation = requestContext.getParameter("FileLocation");
			boolean isBase64Encoding = SettingsUtil.areEqual("BASE64", requestContext.getParameter("Encoding"));
			//Output stream pointer.
			OutputStream os = (OutputStream)output.getObject("stream:FileStream");
			
			// Mode 0 writes to FileLocation, which takes priority over a stream; mode 1 passes the
			// caller's stream to the request; mode 2 returns the data in the filedata column.
			int mode;
			if(!SettingsUtil.isEmpty(fileLocation)){
				mode=0;
			}else if(os!=null){
				mode=1;
			}else{
				mode=2;
			}
			
			HttpRequest rq = new HttpRequest(this.settings,PropertyStore.getConnectionSettings(requestContext));
			
			rq.setBinary(true);
			rq.setUrl(downloadUrl);
			
			if(mode==1){
				rq.setOutputStream(os);
			}
			
			//Wrapping the request.
			HttpRequestWrapper req = new HttpRequestWrapper(rq);
			
			//Making the call
			HttpClient cli = new HttpClient();
			byte[] responseBytes = cli.execute(req, "GET");
			
			//If File Location is specified, write data & download file.
			if(mode==0){
				FileStreamSource.writeFile(requestContext, responseBytes, fileLocation, 2);
			}else if(mode==2){
				// Only an Encoding of exactly "BASE64" selects Base64 text; any other value
				// converts the bytes straight to a string. Mode 1 needs neither, because the
				// stream was handed to the request.
				output.set("filedata", isBase64Encoding?SettingsUtil.encodeBase64(responseBytes):SettingsUtil.bytesToString(responseBytes));
			}
			
			//Set the success flag.
			output.set("Success", "True");
			output.commit();
		}	
	}

    /**
     * Queries the named table and turns each row into an object whose keys are the lowercased
     * column names and whose values are strings, placed at tags[index]. Two rows with Name and
     * Status columns give tags[0] and tags[1], each holding "name" and "status".
     */
    private void appendTagsJson(String aggName, JsonBuilder bodyBuilder) throws ConnectorException {
		
		try{
			QueryResult qr = QueryExecutor.query(session.getContext(), aggName, "", "",false, true);
			
			int index = 0;
			while(qr.next()){
				JsonBuilder nestedJb = new JsonBuilder();
				
				for(String fieldName: qr.getColumnNames()){
					nestedJb.add("/json/" + fieldName.toLowerCase(), qr.getValue(qr.getColumnIndex(fieldName)), JsonValueType.STRING);
				}
				bodyBuilder.add("/json/tags[" + index + "]", nestedJb.toString(), JsonValueType.JSON);
				++index;
			}
			
		}catch(Exception e){
		
			throw ExceptionUtils.wrap(e);
		}
	}

	@Override
	public String getName(){
		return "";	
	}
	
	@Override
	public void handleResponse(HttpResponse rp) throws ConnectorException {
		// Set first so that execute does not add its own Success row after a row has been handled
		// here.
		responded = true;

		//If Account Export then setting up download url as well.
		if(this.isAccountExport){
			downloadUrl = rp.get("download_url");
		}
		
		// Rows are committed only for calls with hasPostData set whose status is not "404"; a
		// missing Success value is filled with "true" first.
		if(this.hasPostData && !SettingsUtil.areEqual(rp.get("status"),"404")){
			//If Success is empty, set Success flag as true;
			if(SettingsUtil.isEmpty(rp.get( "Success"))){
				rp.set( "Success", "true");
			}
			
			output.commit();
		}
	}
}
