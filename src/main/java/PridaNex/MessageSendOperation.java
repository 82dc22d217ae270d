package PridaNex;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class MessageSendOperation extends MailChimpDataSource implements RequestHandler, ResponseHandler{

	private boolean updatesCarts = false, requiresPostData = false, responded = false;
	private HashMap responseTags = null;
	private boolean isTemplateSend = false; 
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void execute(RequestContext ctx) throws ConnectorException {
		
		initialize(ctx);
		// Checked before any input is read, so a refused operation changes nothing.
		session.check(ctx.getInput("constraintType"), ctx.getInput("operationName"));
		String operation		= ctx.getInput("spname");
		String resource = ctx.getInput("resource");
		
		//Validate Required and combined inputs
		String requiredInputs = ctx.getInput("RequiredInputs");
		boolean useTAPI = SettingsUtil.toBoolean(settings.get("usestransactionalapi"), false);
		// Missing required inputs are reported together. Present values are passed to format in
		// the listed order to fill the resource.
		if(!(SettingsUtil.isEmpty(requiredInputs))){
			ArrayList params = new ArrayList();
			StringBuilder requiredParams = new StringBuilder();
			for (String s : SettingsUtil.split(requiredInputs, ",")) {
				String val = ctx.getInput(s);
				if(SettingsUtil.isEmpty(val)){
					if(requiredParams.length() > 0){
						requiredParams.append(", ");
					}
					requiredParams.append(s);
				}else{
					//Collect the values of the required params
					params.add(val);
				}
			}
			if(requiredParams.length()> 0)
				throw ErrorFactory2.create("The following params are required : {0}.", 
						new Object[] { requiredParams.toString() });

			//Put the collected values into the resource
			if(params.size() > 0){
				resource = SettingsUtil.format(resource, SettingsUtil.toArray(params));
			}
		}
		// MessageSendMcTemplate counts both as a template send and as a send.
		isTemplateSend = SettingsUtil.equalsIgnoreCase(operation, "MessageSendMcTemplate") ;
		boolean isSend = SettingsUtil.equalsIgnoreCase(operation, "SendMessage") || SettingsUtil.equalsIgnoreCase(operation, "SendTemplate") || SettingsUtil.equalsIgnoreCase(operation, "MessageSendMcTemplate");
		InputStream imageStream = null;
		InputStream attachmentStream = null;
		if(isSend){
			//Streams are read from the output state, not from the settings
			imageStream	= (InputStream) output.getObject("stream:imagecontent");
			attachmentStream = (InputStream) output.getObject("stream:attachmentcontent");
			//Attachments, Images validation
			validateAttachments("Attachments", "AttachmentName", "AttachmentLocations", attachmentStream);
			validateAttachments("Images", "ImageName", "ImageLocations", imageStream);
			//To field validation
			if(!SettingsUtil.isEmpty(settings.get("To")) && 
					(!SettingsUtil.isEmpty(settings.get("ToEmails")) 
							|| !SettingsUtil.isEmpty(settings.get("CcEmails"))
							|| !SettingsUtil.isEmpty(settings.get("BCcEmails")))){
				throw ErrorFactory2.createWithCode(393220 , "You will have to provide one of the following: {0} OR {1}", new Object[] {"To", "any combinations of CcEmails, BccEmails and ToEmails"});
			}
			if(SettingsUtil.isEmpty(settings.get("To")) && SettingsUtil.isEmpty(settings.get("ToEmails")) 
					&& SettingsUtil.isEmpty(settings.get("CcEmails"))
					&& SettingsUtil.isEmpty(settings.get("BCcEmails")))
				throw ErrorFactory2.create("The following params are required : {0}.", 
						new Object[] { "'To' or any combinations of CcEmails, BccEmails and ToEmails" });
			
			
		}
		//List of output params. Will be copied below if PostData is included. 
		Hashtable<String, String> outputs = new Hashtable<String, String>();
		
		updatesCarts = SettingsUtil.equalsIgnoreCase(ctx.getInput("operationname"),
				"UpdateECommerceCarts");
		requiresPostData = SettingsUtil.toBoolean(
				settings.get("requirespostdata"), false);
		
		//If requires PostData then build it
		if(requiresPostData) {
			// get the parameter definitions of the operation
			ParamDefinition[] paramDefinitions = PropertyStore.getParams(ctx, operation);
			// if operation has parameters that require to enforce the rule of
			// either Param1 or Param2 should be specified.
			if (SettingsUtil.toBoolean(ctx
					.getInput(MailChimpDataSource.hasEitherRequired),
					false)) {
				// method checks if any of eitherRequired parameters are
				// provided
				requireAnyParam(ctx, paramDefinitions);
			}
			
			// The JSON body is built by path: each param writes its value under /json plus its
			// other:jsonpath.
			JsonBuilder jsonBuilder = new JsonBuilder();
			
			StringBuilder xpaths			= new StringBuilder();
			StringBuilder columns			= new StringBuilder();
			StringBuilder aggregates			= new StringBuilder();
			StringBuilder aggregateXpaths	= new StringBuilder();
			// Shared by all recipient params, so for example two ToEmails and one CcEmails fill
			// indexes 0, 1 and 2.
			int recipientIndex = 0;
			
			for (ParamDefinition paramDefinition : paramDefinitions) {
				String param = paramDefinition.getName();
				//Get value
				String val = ctx.getInput(param);
				//Format dates properly
				if(!(SettingsUtil.isEmpty(val)) && paramDefinition.getType() == Types.TIMESTAMP) {
					// Non-empty timestamp inputs are rewritten as yyyy-MM-dd'T'HH:mm:ssZ with a
					// numeric zone offset.
					val = DateFormatter.parse(val, false,
							true).getDate().format("yyyy-MM-dd'T'HH:mm:ssZ");
				}
				boolean streamInput = SettingsUtil.toBoolean(paramDefinition
						.getAttribute("StreamInput"), false);
				//aggregate param setting: these params will be in Aggregates and AggregateXPaths
				boolean isAggregate = SettingsUtil.toBoolean(paramDefinition
						.getAttribute("other:aggregate"), false);
				
				boolean isResultOutput = SettingsUtil
						.toBoolean(paramDefinition.getAttribute("IsResultOutput"),
								false);
				// Result outputs never enter the request lists. Every entry gets a trailing comma,
				// which is trimmed after the loop.
				if(!isResultOutput){
					if (isAggregate) {
						aggregateXpaths.append(paramDefinition.getAttribute("other:jsonpath")).append(",");
						aggregates.append(param).append(",");
					} else {
						xpaths.append(paramDefinition.getAttribute("other:jsonpath")).append(",");
						columns.append(param).append(",");
					}
				}
				
				//InternalName param setting: these params will be the output names if provided else the output names will be the param name itself. 
				if(isResultOutput){
					// Keyed by the lower-cased param name. The value is other:internalname, or the
					// param name if that is empty.
					outputs.put(SettingsUtil.toLowerCase(param), SettingsUtil.defaultIfEmpty(paramDefinition.getAttribute("other:internalname"),paramDefinition.getName()));
				}
				
				//If we have the param or its a stream input, stream it into its right type
				if((!SettingsUtil.isEmpty(val) || streamInput) && !isResultOutput
						&& SettingsUtil.toBoolean(paramDefinition.getAttribute("other:includeinpostdata"), true)){
					// Param is present or streamed in
					if(SettingsUtil.toBoolean(
							paramDefinition
							.getAttribute(MailChimpDataSource.extractContentsFromFileLocation),
							false) || streamInput){
						// File locations are read from settings as a comma-separated list, not
						// from the input value.
						String[] files = SettingsUtil.split(
								settings.get(param), ",");
						// A streamed image or attachment is written as element 0 and takes
						// precedence over file locations.
						if(streamInput && SettingsUtil.equalsIgnoreCase(param, "ImageContent") && imageStream != null) { 
							String streamFileName = settings.get("ImageName");
							addContentField(0, jsonBuilder, paramDefinition, streamFileName, 
									SettingsUtil.getContentType(streamFileName), imageStream);
						} else
						if(streamInput && SettingsUtil.equalsIgnoreCase(param, "AttachmentContent") && attachmentStream != null) { 
							String streamFileName = settings.get("AttachmentName");
							addContentField(0, jsonBuilder, paramDefinition, streamFileName, 
									SettingsUtil.getContentType(streamFileName), attachmentStream);
						} else
						// Iterate through the values and set contentType and Content String
						if(files != null){
							int arrIndx = 0;
							for (String file : files) {
								// Permission is checked for each file. The index advances only
								// after a successful add, and try-with-resources closes each
								// stream.
								session.check("diskio", "Upload");
								try (InputStream in = FileStreamSource.open(ctx, file, 2)) {
									addContentField(arrIndx, jsonBuilder, paramDefinition, 
											SettingsUtil.getFileName(file), SettingsUtil.getContentType(SettingsUtil.normalizePath(file)),
											in);
									arrIndx++;
								} catch (IOException e) {
									throw ExceptionUtils.wrap(e);
								}
							}
						}
					}else if(isSend && !(SettingsUtil.isEmpty(SettingsUtil.defaultIfEmpty(paramDefinition.getAttribute(MailChimpDataSource.recipientType), null)))){
						String valName = paramDefinition.getName();
						// Names come from the matching Names setting, for example CcEmails pairs
						// with CcNames. Names may be absent, but if given their count must equal
						// the email count.
						String namesName = SettingsUtil.replace(valName, "Emails", "Names");
						String[] emails = SettingsUtil.split(settings.get(valName), ",");
						String[] names	= SettingsUtil.isEmpty(settings.get(namesName)) ? new String[0] : SettingsUtil.split(settings.get(namesName), ",");
						if(emails.length != names.length && names.length > 0){
							throw ErrorFactory2.createWithCode(393220 , 
									"The number of comma separated values in {0} and {1} should be same.",
									new Object[] {namesName, valName});
						}
						// Each recipient gets an email and a type. A name is added only when it is
						// non-empty.
						for(int i = 0 ; i < emails.length ; i++){
							jsonBuilder.put("/json/"+paramDefinition.getAttribute("other:jsonpath") 
									+ "["+recipientIndex+"]/email", emails[i], IJsonExtensionConstants.STRING);
							jsonBuilder.put("/json/"+paramDefinition.getAttribute("other:jsonpath") 
									+ "["+recipientIndex+"]/type", paramDefinition.getAttribute(MailChimpDataSource.recipientType), IJsonExtensionConstants.STRING);
							if(names.length > 0 && !SettingsUtil.isEmpty(names[i]))
								jsonBuilder.put("/json/"+paramDefinition.getAttribute("other:jsonpath") 
										+ "["+recipientIndex+"]/name", names[i], IJsonExtensionConstants.STRING);
							recipientIndex++;
						}
					}else{// Param is not a File location and EmailRecipients
						// isArray takes precedence. Otherwise a plain param maps its SQL type,
						// with STRING as the default, and an aggregate becomes a NODESET.
						int valType = SettingsUtil.toBoolean(
								paramDefinition.getAttribute("other:isArray"),
								false) ? IJsonExtensionConstants.ARRAY
										: ((!isAggregate ) ? PropertyStore
												.toJsonType(paramDefinition
														.getType(), IJsonExtensionConstants.STRING) : IJsonExtensionConstants.NODESET);
						String jsonPath = SettingsUtil
								.defaultIfEmpty(paramDefinition
										.getAttribute("other:jsonpath"), "");
						jsonBuilder.put("/json/"+jsonPath, val, valType);
					}
				}
			}
			if(aggregateXpaths.length() > 0){
				//Delete the extra comma appended to the last element
				aggregateXpaths.setLength(aggregateXpaths.length()-1);
			}
			if(xpaths.length() > 0){
				//Delete the extra comma appended to the last element
				xpaths.setLength(xpaths.length()-1);
			}
			if(columns.length() > 0){
				//Delete the extra comma appended to the last element
				columns.setLength(columns.length()-1);
			}
			if(aggregates.length() > 0){
				//Delete the extra comma appended to the last element
				aggregates.setLength(aggregates.length()-1);
			}
			//Update columns and xpaths settings if not set in the XMl
			if(SettingsUtil.isEmpty(settings.get("columns"))){
				// Set only when empty, so configured columns and xpaths take precedence.
				// Aggregates below are always overwritten.
				settings.set("columns", columns.toString());
			}
			if(SettingsUtil.isEmpty(settings.get("columnxpaths"))){
				settings.set("columnxpaths", xpaths.toString());
			}
			settings.set("aggregates", aggregates.toString());
			settings.set("aggregatexpaths", aggregateXpaths.toString());
			//Set verb and vector params
			settings.set("HTTPMethod", SettingsUtil.defaultIfEmpty(SettingsUtil.toUpperCase(settings.get("httpmethod")),
					"POST"));
			// The response is parsed, and repeated tags are kept as vector items.
			settings.set("parseResponse", "true");
			settings.set("getallrepeatelementtags", "true");
			settings.set("usevectoritem", "true");
			// With the transactional API, the session key is written into the body as /json/key
			// before the body is serialized.
			if(useTAPI)
				jsonBuilder.put("/json/key", session.getProperty("transactionalapikey"), 
						IJsonExtensionConstants.STRING);
			settings.set("postdata", jsonBuilder.toString());
			//Set is transactional part of output
			settings.set("usetransactionalapi", SettingsUtil.toString(useTAPI));
		}else{
			// Without post data, the method defaults to DELETE and, unless columns are configured,
			// only status is read.
			settings.set("HTTPMethod", SettingsUtil.defaultIfEmpty(SettingsUtil.toUpperCase(settings.get("httpmethod")), "DELETE"));
			if(SettingsUtil.isEmpty(settings.get("columns"))){
				settings.set("columns", "status");
				settings.set("columnxpaths", "status");
			}
			settings.set("aggregates", "");
			settings.set("aggregatexpaths", "");
		}
		// Set after the settings above, so it holds the resource after any required-input
		// formatting.
		settings.set("resource",resource);
		try{
			if(requiresPostData){
				// handleResponse sets responded. If no response arrived, Success=true is written
				// here instead.
				ctx.execute(new  ResponseCallback(), settings, this);
				if(!responded){
					//Only add a true response when there is no response.
					output.put("Success", "true");
					output.flush();
				}
				if(responseTags != null)
					//We need to copy the contents of the responsetags to outputs
					PropertyStore.copyOutputs(responseTags, outputs);
			}else{
				//Process Normally
				ctx.execute(new ResponseCallback(), settings, this);
				if(!responded){
					//A DELETE answers 204 with no body.
					output.put("Success", "true");
					output.flush();
				}
			}
		}catch (ConnectorException e) {
			// Reportable errors end as Success=false instead of an exception. All other errors
			// propagate.
			if(ExceptionUtils.isReportable(e)){
				output.put("Success", "false");
				output.flush();
			}else{
				//pass it along 
				throw e;
			}
		}
	}
	/**
	 * Method checks if any of the eitherRequired parameters are provided
	 * 
	 * @param ctx
	 *            request context
	 * @param paramDefinitions
	 *            parameters to be checked
	 * @throws ConnectorException
	 */
	private void requireAnyParam(RequestContext ctx,  ParamDefinition[] paramDefinitions)
	throws ConnectorException {
		// Throws only when at least one eitherRequired input param exists and none has a value.
		// Scanning stops at the first one that has a value.
		StringBuilder reqdParams = new StringBuilder();
		boolean criteria_met = false;
		for (ParamDefinition ioParamDefinition : paramDefinitions) {
			// check if the parameter is used for output and check if its an
			// input paramter
			if ((!(SettingsUtil.toBoolean(ioParamDefinition
					.getAttribute("IsResultOutput"), false)))
					&& SettingsUtil
					.toBoolean(ioParamDefinition
							.getAttribute(MailChimpDataSource.eitherRequired), false)) {
				String paramVal = ctx.getInput((ioParamDefinition.getName()));
				// if any of the either required parameter has provided break
				// out of the loop else continue checking for the other
				// parameters.
				if (!(SettingsUtil.isEmpty(paramVal))) {
					criteria_met = true;
					break;
				} else {
					// building the required parameters in case the criteria
					// is not satisfied by any of the parameters in the
					// operation.
					if (reqdParams.length() > 0)
						reqdParams.append(", ");
					reqdParams.append(ioParamDefinition.getName());
				}
			}
		}
		// If none of the parameters have any vlaues or if no parameters are
		// supplied
		if (!criteria_met && (reqdParams.length() > 0))
			throw ErrorFactory2.create("At least one of the following parameters must be specified: {0}.",
					new Object[] { reqdParams.toString() });
	}
	/**
	 * Validates that the attachments/images have only one method set for input
	 * @param keySet
	 * @param nameKey
	 * @param valKey
	 * @param stream
	 * @throws ConnectorException
	 */
	private void validateAttachments(String keySet, String nameKey, String valKey,  InputStream stream) throws ConnectorException{
		// For Attachments, exactly one of Attachments, AttachmentLocations or a stream is allowed.
		// A stream needs AttachmentName, and AttachmentName needs a stream; the content key
		// AttachmentContent comes from replacing Name.
		boolean keySetEx = !SettingsUtil.isEmpty(settings.get(keySet));
		boolean valKeySet = !SettingsUtil.isEmpty(settings.get(valKey));
		boolean nameKeySet = !SettingsUtil.isEmpty(settings.get(nameKey));
		//Validate that keySet and valKey are not both set
		if(keySetEx && valKeySet)
			throw ErrorFactory2.createWithCode(393220 , "You will have to provide one of the following: {0} OR {1} OR {2}",
					new Object[] {keySet, valKey, "(" + SettingsUtil.replace(nameKey, "Name", "Content") + " AND " + nameKey + ")"});
		//If attachment is streamed in we must also have the name
		if((stream != null && !nameKeySet) || (stream == null && nameKeySet)){
			throw ErrorFactory2.createWithCode(393220 , "You will have to provide both {0} and {1}.",
					new Object[] {nameKey, SettingsUtil.replace(nameKey, "Name", "Content")});
		}
		if(stream != null && (keySetEx || valKeySet)){
			throw ErrorFactory2.createWithCode(393220 , "You will have to provide one of the following: {0} OR {1} OR {2}",
					new Object[] {keySet, valKey, "(" + SettingsUtil.replace(nameKey, "Name", "Content") + " AND " + nameKey + ")"});
		}
	}
	/**
	 * Adds the content, type and name fields to the JSON builder
	 * @param arrIndx
	 * @param jsonBuilder
	 * @param paramDefinition
	 * @param fileName
	 * @param contentType
	 * @param in
	 * @throws ConnectorException
	 */
	private void addContentField(int arrIndx , JsonBuilder jsonBuilder,  ParamDefinition paramDefinition, 
			String fileName, String contentType, InputStream in) throws ConnectorException{
		// The whole stream is read into memory and Base64-encoded. Content, type and name share
		// index arrIndx.
		jsonBuilder.put("/json/"+paramDefinition.getAttribute("other:jsonpath")+ "["+arrIndx+"]/content", 
				SettingsUtil.encodeBase64(SettingsUtil.readBytes(in)), IJsonExtensionConstants.STRING);
		jsonBuilder.put("/json/"+paramDefinition.getAttribute("other:jsonpath")+ "["+arrIndx+"]/type", 
				contentType, IJsonExtensionConstants.STRING);
		jsonBuilder.put("/json/"+paramDefinition.getAttribute("other:jsonpath")+ "["+arrIndx+"]/name", 
				fileName, IJsonExtensionConstants.STRING);
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handleResponse(HttpResponse httpResponse)
			throws ConnectorException {
		// Set first, so execute knows a response arrived even when no branch below sets Success.
		responded = true;
		if(updatesCarts)
			httpResponse.set("StoreId", settings.get("StoreId"));
		//The first response is kept as the base
		if(requiresPostData && responseTags == null){
			responseTags = httpResponse.getValues();
		}
		// A template send with a reject_reason is marked failed. Status 404 or error leaves
		// Success unset here, and any other status is marked successful.
		if(isTemplateSend 
				&& !(SettingsUtil.isEmpty(httpResponse.get("reject_reason")))){
			httpResponse.set("Success", "false");
			output.flush();
		}else if(!(SettingsUtil.equalsIgnoreCase(
				httpResponse.get("status"), "404")) && 
				!(SettingsUtil.equalsIgnoreCase(
						httpResponse.get("status"), "error"))){
			//Everything is fine
			httpResponse.set("Success", "true");
			output.flush();
		}
	}

}
