/*
 * Serves both directions of a prompt under the "R" message name. The reply constructors add
 * REQUEST_ID and OPTIONS, then an optional session id and account number, then REPLY_MESSAGE_ID.
 * The ApiError constructor reads an incoming prompt into public fields and splits several fields
 * into lists. Building that prompt also registers every prompted value with RegisteredSymbols.
 * Options and optionValues are matched by position.
 */
package app.contracts2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import com.connection.fix.FixUtils;

import account.Account;
import app.brarovia.FieldTags;
import control.RegisteredSymbols;
import messages.AnnotationResult;
import messages.ApiError;
import messages.MessageType;
import orders.OrderMessage;
import strings.StringUtils;
import utils.MessageBuilder;

public class PromptRequest extends AnnotationResult {
	public final List requiredFields = new ArrayList();
	public final List promptedValues = new ArrayList();
	public final List alternativeOptions = new ArrayList(); 
	
	// prompt fields
	public String sessionId;
	public String requestId;
	public Long accountNumber;
	public String text;
	public String options;
	public String messageId;
	public Boolean advancedPrompt;
	public String helpUrl;
	public String[] optionValues;
	public String timeZone;
	
	public PromptRequest(String requestId, String reply, int messageId) {
		this(requestId, null, null, reply, messageId);
	}
	
	public PromptRequest(String requestId, String sessionId, Long accountNumber, String reply, int messageId) {
		// Chaining first means request id and reply are added before the session, account and
		// reply-message fields, which keeps the fields in that order.
		this(requestId, reply);
		
		if (StringUtils.isNotEmpty(sessionId))
			add(FieldTags.SESSION_ID.of(sessionId));
		if (accountNumber != null)
			add(FieldTags.ACCOUNT_NUMBER.ofLong(accountNumber));
	
		add(FieldTags.REPLY_MESSAGE_ID.of(messageId));
	}
	
	public PromptRequest(String requestID, String reply) {
		super("R");
		add(FieldTags.REQUEST_ID.parse(requestID));
		add(FieldTags.OPTIONS.parse(reply));
	}
	
	public PromptRequest(ApiError m) {
		super("R");
		MessageType message = m.getFields();
		sessionId = FieldTags.SESSION_ID.get(message);
		requestId = FieldTags.REQUEST_ID.get(message);
		accountNumber = FieldTags.ACCOUNT_NUMBER.getLong(message);
		text = FieldTags.TEXT.find(message);
		options = FieldTags.OPTIONS.get(message);
		messageId = FieldTags.MESSAGE_ID.find(message);
		advancedPrompt = FieldTags.ADVANCED_PROMPT.find(message);
		String values = FieldTags.OPTION_VALUES.find(message);
		if (StringUtils.isNotEmpty(values)) {
			// A limit of -1 keeps trailing empty entries, so "a;;" gives three values. This keeps
			// each value at the same index as its option.
			optionValues = values.split(";", -1);
		}
		helpUrl = FieldTags.HELP_URL.find(message);
		timeZone = FieldTags.TIME_ZONE.find(message);
		
		// The MESSAGE_ID field is read again with get and split on OrderMessage.DELIMITER. Each
		// piece is registered as a symbol as soon as the prompt is built.
		String promptedText = FieldTags.MESSAGE_ID.get(m.getFields());
		if (StringUtils.isNotEmpty(promptedText))
			promptedValues.addAll(MessageBuilder.split(promptedText, OrderMessage.DELIMITER));
		for (Iterator iter = promptedValues.iterator(); iter.hasNext(); )
			RegisteredSymbols.register((String)iter.next());
		if (StringUtils.isNotEmpty(text))
			alternativeOptions.addAll(MessageBuilder.split(text, FixUtils.SEPARATOR));
		// Required fields and alternative options are both split on the FIX separator, while
		// options and option values use ';'.
		String requiredField = FieldTags.REQUIRED_FIELDS.get(m.getFields());
		if (StringUtils.isNotEmpty(requiredField))
			requiredFields.addAll(MessageBuilder.split(requiredField, FixUtils.SEPARATOR));
	}
	
	/** The time zone id the prompt's times are given in (null: the local zone). */
	public String getTimeZone() {
		return timeZone;
	}

	public String getHelpUrl() {
		return helpUrl;
	}

	public boolean isAdvancedPrompt() {
		// A missing ADVANCED_PROMPT field counts as false.
		return advancedPrompt != null && advancedPrompt.booleanValue();
	}

	/**
	 * Returns null for an empty option, an option not in the list, or a prompt without option
	 * values. Example: options "Yes;No" and values "y;n" give index 1 for "No", so the result is
	 * "n". optionValues needs at least as many entries as the matched option's index requires.
	 */
	public String getOptionValue(String option) {
		String value = null;
		if (StringUtils.isEmpty(option))
			return value;
		
		// get option value from option list by index
		int index = -1;
		String[] options = getOptions();
		for (int i=0; i<options.length; i++) {
			if (option.equals(options[i])) {
				index = i;
				break;
			}
		}
		if (index != -1) {
			String[] values = optionValues;
			if (values != null)
				value = values[index];
		}
		return value;
	}
	
	public String[] getOptions() {
		// Needs options to be set (hasOptions checks that it has text). Unlike the optionValues
		// split, this one drops trailing empty entries, so "A;B;" gives two options.
		return options.split(";");
	}
	
	public List getOptionList() {
		List result = new ArrayList();
		Collections.addAll(result, getOptions());
		return result;
	}
	
	public boolean hasOptions() {
		return MessageBuilder.hasText(options);
	}
	
	public List getPromptedValues() {
		return promptedValues;
	}
	
	public String getMessageId() {
		return messageId;
	}
	
	public String[] getOptionValues() {
		return optionValues;
	}

	public Long getAccountNumber() {
		return accountNumber;
	}

	public String getRequestId() {
		return requestId;
	}
	
	public boolean isValidOption(String s) {
		// Both checks must pass: the account check on helpUrl, and a non-empty value mapped to the
		// option.
		return Account.isEnabled(helpUrl) && StringUtils.isNotEmpty(getOptionValue(s));
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getText() {
		return text;
	}
	
	public List getAlternativeOptions() {
		return alternativeOptions;
	}
	
	public List getRequiredFields() {
		return requiredFields;
	}
	
	public String toString() {
		return "PromptRequest"
		+ " [requestID=" + requestId + ", text=" + text + ", options=" + options + ", messageId=" + messageId
		+ ", advancedPrompt=" + advancedPrompt + "]";
	}
}
