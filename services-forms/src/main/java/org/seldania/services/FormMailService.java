/*
 * Turns a submitted form into a notification email. It loads the form definition by the
 * submission's form id and takes the recipient, sender, subject and body text from it. It then
 * appends one "label: values" line for each submitted field and hands the message to
 * FormMailSender. The submission content is JSON that maps field names to string arrays, and each
 * label comes from the field definition that has the same name.
 */
package org.seldania.services;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.seldania.model.entity.Form;
import org.seldania.model.entity.FormField;
import org.seldania.model.entity.SubmittedForm;
import org.seldania.model.repository.FormRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.stereotype.Service;

@Service
public class FormMailService {

	@Autowired
	FormMailSender formMailSender;

	@Autowired
	FormRepository formRepository;

	public void doSend(final SubmittedForm submittedForm) throws IOException {
		/* Get the form to build the email */
		final Form form = formRepository.findOne(submittedForm.getFormId());

		/* Build email */
		final SimpleMailMessage simpleMailMessage = new SimpleMailMessage();

		/* Check for mandatory field values */
		if (StringUtils.isBlank(form.getEmailTo()) || StringUtils.isBlank(form.getEmailFrom())) {
			// When either address is missing, no mail is sent and the caller gets no error, but
			// the form has already been loaded.
			return;
		}

		/* Set destination mail account */
		simpleMailMessage.setTo(form.getEmailTo());

		/* Set subject */
		simpleMailMessage.setSubject(form.getEmailSubject());

		/* Set sender mail account */
		simpleMailMessage.setFrom(form.getEmailFrom());

		/* Build content */
		final String genericEmailBody = form.getEmailBody();
		// Collectors.toMap throws IllegalStateException if two field definitions share the same
		// name.
		final Map<String, FormField> fields = form.getFieldsList().stream().collect(Collectors.toMap(field -> field.getName(), field -> field));
		final String submittedFormContent = convertSubmittedFormToEmail(submittedForm.getFormContent(), fields);
		// Example: body "Thanks" with submitted fields topic=[x, y] gives "Thanks", a blank line,
		// then "Topic: x, y" followed by a newline, assuming the topic field's description is
		// Topic.
		simpleMailMessage.setText(genericEmailBody + "\n\n" + submittedFormContent);

		/* Send email */
		formMailSender.send(simpleMailMessage);
	}

	private String convertSubmittedFormToEmail(final String contentJson, final Map<String, FormField> fields) throws IOException {
		final StringBuilder humanReadableBuilder = new StringBuilder();

		final ObjectMapper mapper = new ObjectMapper();
		final TypeReference<Map<String, String[]>> typeRef = new TypeReference<Map<String, String[]>>() {
		};
		final Map<String, String[]> formFields = mapper.readValue(contentJson, typeRef);
		// Each key in the submitted JSON produces one line, and keys that begin with "hidden"
		// produce none.
		for (final String fieldName : formFields.keySet()) {
			/* Ignore hidden fields */
			if (fieldName.startsWith("hidden")) {
				continue;
			}

			final String[] fieldValues = formFields.get(fieldName);
			final FormField field = fields.get(fieldName);
			// A submitted name with no matching definition gets a null field here, so its label
			// falls back to the name.
			final String fieldLabel = getFieldLabel(fieldName, field);
			final String fieldValue = convertSubmittedFieldToEmail(fieldLabel, fieldValues);

			humanReadableBuilder.append(fieldValue);
		}

		return humanReadableBuilder.toString();
	}

	/**
	 * The label is chosen in the order description, value, name. Unlike
	 * FormFieldService.getHumanFormFieldName, the placeholder is never used.
	 */
	private String getFieldLabel(final String fieldName, final FormField field) {
		String fieldLabel = null;

		/* First try to get the label description */
		if (field != null) {
			fieldLabel = field.getDescription();
			/* If not present then use the value for labels */
			if (StringUtils.isBlank(fieldLabel)) {
				fieldLabel = field.getValue();
			}
		}

		/* If no label found for the field then use the name of the field */
		if (StringUtils.isBlank(fieldLabel)) {
			fieldLabel = fieldName;
		}

		return fieldLabel;
	}

	private String convertSubmittedFieldToEmail(final String fieldName, final String[] fieldValues) {
		// Example: label Topic with values [x, y] gives "Topic: x, y" and a newline, while an
		// empty array gives "Topic: " and a newline.
		return fieldName + ": " + String.join(", ", fieldValues) + "\n";
	}

}
