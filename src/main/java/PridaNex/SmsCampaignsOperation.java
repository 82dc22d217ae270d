package PridaNex;

/** The SMS campaign procedures: stored procedures run like the others, through the API resource they name. */
public class SmsCampaignsOperation extends MailchimpRequestHandler {
}
