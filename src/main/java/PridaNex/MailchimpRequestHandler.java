package PridaNex;

import java.io.OutputStream;

public class MailchimpRequestHandler extends AbstractQueryHandler implements RequestHandler, ResponseHandler {
	private boolean hasPostData=false;
	private String downloadUrl;
	private boolean isAccountExport;

	@Override
	public void prepareRequest(RequestContext requestContext) throws ConnectorException {
		this.initialize(requestContext);
		String temp = "";
		
		queryState.setOperationInfo(requestContext.getParameter("constraintType"), requestContext.getParameter("operationName"));
		
		//Operation specific logics
		String resourceStr;
		if(SettingsUtil.areEqual(this.getOperationName(),"CreateSegmentSnapshotMembers")){
			OperationDefinition od = PropertyStore.getOperation(queryState, "CreateSegmentSnapshotMembers");
			resourceStr = od.get("resource");
			requestParams.set("columns", od.get("columns"));
			requestParams.set("columnxpaths", od.get("columnxpaths"));
			requestParams.set("aggregates", SettingsUtil.defaultIfNull(od.get("aggregates"), ""));
			requestParams.set("aggregatexpaths", SettingsUtil.defaultIfNull(od.get("aggregatexpaths"), ""));
		}else{
			resourceStr = requestParams.get("resource");
		}
		
		
		if((resourceStr != null) && (resourceStr.endsWith("/schedule"))){
			String scheduleTime = DateFormatter.parse(requestParams.get("ScheduleTime"), false, true).format("yyyy-MM-dd'T'HH:mm:sszzz", false);
			String timewarp = requestParams.get("Timewarp");
			String batchCount = requestParams.get("BatchCount");
			String batchDelay = requestParams.get("BatchDelay");

			String campaignID = requestContext.getParameter("CampaignID");
			String postdata;
			
			if(SettingsUtil.isEmpty(campaignID)){
				throw ErrorFactory2.formatted("The {0} must be specified", new Object[]{"CampaignID"});	
			}else{
				resourceStr = resourceStr.replace("{campaign_id}", campaignID);
			}
			
			//Scenario where both are specified.
			if(SettingsUtil.toBoolean(timewarp, false) && (!SettingsUtil.isEmpty(batchDelay) || !SettingsUtil.isEmpty(batchCount))){
				throw ErrorFactory2.invalid("Either Timewarp or BatchCount and BatchDelay can be specified, not both.");
			}else{
				
				//Request body.
				postdata = "{" + "\"schedule_time\":\"" + scheduleTime + "\","
				
						//Time warp will be true or false only.
						+ "\"timewarp\":\"" + (SettingsUtil.toBoolean(timewarp, false)?"true":"false") + "\","
						
						//Batch delivery is only sent when batch values are given.
						+ ((SettingsUtil.isEmpty(batchDelay) && SettingsUtil.isEmpty(batchCount))?"\"batch_delay\":\"false\"":(
										"\"batch_delivery\": {"
										+"\"batch_delay\":" + SettingsUtil.toInt(batchDelay, 1) + ","
										+"\"batch_count\":" + SettingsUtil.toInt(batchCount, 1) + "}"
								 	)
						) + "}";
				
				requestParams.set("resource", resourceStr);
				requestParams.set("postdata", postdata);
				
				//Set post data to true.
				this.hasPostData=true;
			}
		}else if((resourceStr != null) && (resourceStr.endsWith("/test"))){
			String testEmails = requestParams.get("TestEmails");
			String sendType = requestParams.get("SendType");
			String campaignID = requestContext.getParameter("CampaignID");
			
			String[] cei = SettingsUtil.split(testEmails, true, ",");
			StringBuilder sb = new StringBuilder();
			String postdata;
			
			if(SettingsUtil.isEmpty(campaignID)){
				throw ErrorFactory2.formatted("The {0} must be specified", new Object[]{"CampaignID"});
			}else{
				resourceStr = resourceStr.replace("{campaign_id}", campaignID);
			}
			
			//Request body.
			sb.append("[");
				for(String ce:cei){
					if(sb.length()>1){
						sb.append(",");
					}
					sb.append("\"" + ce.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
				}
			sb.append("]");
			
			postdata = "{" + "\"test_emails\":" + sb.toString() + "," + "\"send_type\":\"" + sendType.toLowerCase().replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
			
			requestParams.set("resource", resourceStr);
			requestParams.set("postdata", postdata);
			
			//Set post data to true.
			this.hasPostData=true;
			
		}else if((resourceStr != null) && resourceStr.endsWith("queue")){
			String workflow_id = requestParams.get("workflowid");
			String workflow_emailid = requestParams.get("emailid");
			String mail_address = requestParams.get("emailaddress");
			JsonBuilder jb = new JsonBuilder();
			
			jb.add("/json/email_address", mail_address, JsonValueType.STRING);
			
			requestParams.set("postdata", jb.toString());
			String urlPath = SettingsUtil.fillPlaceholders(resourceStr, new String[]{workflow_id, workflow_emailid});
			requestParams.set("resource", urlPath);
			
			//Set post data to true.
			this.hasPostData=true;
		}else if((resourceStr != null) && resourceStr.endsWith("removed-subscribers")){
			String workflow_id = requestParams.get("workflowid");
			String mail_address = requestParams.get("emailaddress");
			
			JsonBuilder jb = new JsonBuilder();
			
			jb.add("/json/email_address", mail_address, JsonValueType.STRING);
			requestParams.set("postdata", jb.toString());
			String urlPath = SettingsUtil.fillPlaceholders(resourceStr, new String[]{workflow_id});
			requestParams.set("resource", urlPath);
			
			//Set post data to true.
			this.hasPostData=true;
		}else if((resourceStr != null) && resourceStr.endsWith("tags")){
			String listid = requestParams.get("listid");
			String memberid = requestParams.get("memberid");
		
			
			//Forming request body.
			JsonBuilder jb;
			try{
				jb = new JsonBuilder();
				
				temp = requestContext.getParameter("TagsAggregate");

				if(!SettingsUtil.startsWith(temp, "#temp",true)){
					jb.add("/json/tags", temp, JsonValueType.JSON);
				}else{
					appendTagsJson(temp, jb);
				}
			}catch(Exception e){
				throw ExceptionUtils.wrap(e);
			}
				
			temp = requestContext.getParameter("issyncing");
			if(!SettingsUtil.isEmpty(temp)){
				jb.add("/json/is_syncing", temp, JsonValueType.BOOLEAN);
			}
			
			requestParams.set("postdata", jb.toString());
				
			String urlPath = SettingsUtil.fillPlaceholders(resourceStr, new String[]{listid, memberid});
			requestParams.set("resource", urlPath);
		}else if((resourceStr != null) && (resourceStr.endsWith("/cancel-send") 
				|| resourceStr.endsWith("/pause") || resourceStr.endsWith("/resume") 
				|| resourceStr.endsWith("/send") || resourceStr.endsWith("/unschedule"))){
			
			String campaignID = requestContext.getParameter("CampaignID");
					
			if(SettingsUtil.isEmpty(campaignID)){
				throw ErrorFactory2.formatted("The {0} must be specified", new Object[]{"CampaignID"});	
			}else{
				resourceStr = resourceStr.replace("{campaign_id}", campaignID);
			}
			
			requestParams.set("resource", resourceStr);
			
			//Set post data to true.
			this.hasPostData=true;
			
		}else if((resourceStr != null) && resourceStr.startsWith("account-exports/")){
			isAccountExport=true;
			
			String exportID = requestContext.getParameter("ExportId");
			
			if(SettingsUtil.isEmpty(exportID)){
				throw ErrorFactory2.plain("The Account Export ID must be specified");
			}else{
				resourceStr = SettingsUtil.replaceToken(resourceStr, "{export_id}", exportID);
			}
			
			requestParams.set("resource", resourceStr);
			
		}else if((resourceStr != null) && resourceStr.endsWith("default-content")){
			String templateID = requestContext.getParameter("templateid");
			String resource  = SettingsUtil.fillPlaceholder(resourceStr, templateID);
			
			requestParams.set("resource", resource);
			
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
		    requestParams.set("resource", resource);
		    requestParams.set("httpMethod", "POST");
		    requestParams.set("parseResponse", "true");

		    //To select from the vector item
		    requestParams.set("usevectoritem", "true");
		    
		}		else{
			//Fetching up user required inputs.
			String requiredInputs = requestParams.get("RequiredInputs");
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
			requestParams.set("resource", urlPath);
			
			//Set post data to true.
			this.hasPostData=true;
		}

		try {
			requestContext.execute(new ResponseCallback(), requestParams, this);
		} catch (ConnectorException e) {
			if(ExceptionUtils.isRecoverable(e)){
				responseData.set("Success", "false");
				responseData.commit();
				
			}else{
				throw e;
			}
		}
		
		//Process download url if setup.
		if(!SettingsUtil.isEmpty(downloadUrl)){
			//If file is being stored on disk then FileLocation would be Non-Empty.
			//Otherwise the output would be part of the response.

			String isBase64 = requestContext.getParameter("FileLocation");
			boolean isBase64Encoding = SettingsUtil.areEqual("BASE64", responseData.get("encoding"));
			//Output stream pointer.
			OutputStream os = (OutputStream)responseData.getObject("stream:FileStream");
			
			int mode;
			if(!SettingsUtil.isEmpty(isBase64)){
				mode=0;
			}else if(os!=null){
				mode=1;
			}else{
				mode=2;
			}
			
			HttpRequest rq = new HttpRequest(this.requestParams,PropertyStore.getConnectionSettings(requestContext));
			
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
				FileStreamSource.writeFile(requestContext, responseBytes, isBase64, 2);
			}else if(mode==2){
				responseData.set("filedata", isBase64Encoding?SettingsUtil.encodeBase64(responseBytes):SettingsUtil.bytesToString(responseBytes));
			}
			
			//Set the success flag.
			responseData.set("Success", "True");
			responseData.commit();
		}	
	}

    private void appendTagsJson(String aggName, JsonBuilder jb) throws ConnectorException {
		
		try{
			QueryResult qr = QueryExecutor.query(queryState.getContext(), aggName, "", "",false, true);
			
			int index = 0;
			while(qr.next()){
				JsonBuilder nestedJb = new JsonBuilder();
				
				for(String fieldName: qr.getColumnNames()){
					nestedJb.add("/json/" + fieldName.toLowerCase(), qr.getValue(qr.getColumnIndex(fieldName)), JsonValueType.STRING);
				}
				jb.add("/json/tags[" + index + "]", nestedJb.toString(), JsonValueType.JSON);
				++index;
			}
			
		}catch(Exception e){
		
			throw ExceptionUtils.wrap(e);
		}
	}

	@Override
	public String getPayload(){
		return "";	
	}
	
	@Override
	public void handleResponse(HttpResponse rp) throws ConnectorException {

		//If Account Export then setting up download url as well.
		if(this.isAccountExport){
			downloadUrl = rp.get("download_url");
		}
		
		if(this.hasPostData && !SettingsUtil.areEqual(rp.get("status"),"404")){
			//If Success is empty, set Success flag as true;
			if(SettingsUtil.isEmpty(rp.get( "Success"))){
				rp.set( "Success", "true");
			}
			
			responseData.commit();
		}
	}
}
