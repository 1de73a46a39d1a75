/*
 * Builds the public URLs for forms from the protocol, server name, port and optional service path
 * properties, and reports whether the advanced editor is enabled. Publish URLs point to /form/<id>
 * and can carry a preview flag. Forms that have no id get a localized "not published" message
 * instead of a URL.
 */
package org.seldania.services;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.text.StrBuilder;
import org.seldania.model.entity.Form;
import org.seldania.services.message.LocalizedMessageService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class FormService {

	@Value("${forms.advancedEditor:false}")
	private boolean advancedEditor;

	@Value("${forms.server.protocol}")
	private String FORMS_PROTOCOL;
	
	@Value("${forms.server.name}")
	private String FORMS_SERVER_NAME;
	
	@Value("${forms.server.port}")
	private String FORMS_SERVER_PORT;

	/**
	 * This defaults to null when the property is absent, in which case the submit URL has no path
	 * segment.
	 */
	@Value("${forms.server.servicePath:#{null}}")
	private String FORMS_SERVER_PATH;

	@Autowired
	LocalizedMessageService messageSource;

	public boolean isAdvancedModeEnabled() {
		return this.advancedEditor;
	}

	public String getPublishUrl(final boolean isPreview, final Form form) {
		// A form that has not been saved yet has no id, so the caller receives message text here
		// rather than a URL.
		if ((form == null) || (form.getId() == null)) {
			return this.messageSource.getMessage("forms.notPublished");
		}

		// The server name is trimmed but the protocol is used as is. A null or blank port adds no
		// colon at all.
		StrBuilder actionUrlBuilder = new StrBuilder(this.FORMS_PROTOCOL + "://").append(this.FORMS_SERVER_NAME.trim());

		if ((this.FORMS_SERVER_PORT != null) && !this.FORMS_SERVER_PORT.trim().isEmpty()) {
			actionUrlBuilder = actionUrlBuilder.append(":").append(this.FORMS_SERVER_PORT.trim());
		}

		actionUrlBuilder = actionUrlBuilder.append("/form/").append(form.getId());

		if (isPreview) {
			actionUrlBuilder.append("?isPreview=true");
		}

		return actionUrlBuilder.toString();
	}
	
	/**
	 * As in getPublishUrl, the port is trimmed before it is appended, and the service path is added
	 * only when it is non-blank: path /api (or api) gives <protocol>://<name>:<port>/api/form/submit.
	 */
	public String getSubmitServiceUrl() {
		StrBuilder actionUrlBuilder = new StrBuilder(this.FORMS_PROTOCOL + "://").append(this.FORMS_SERVER_NAME.trim());

		if ((this.FORMS_SERVER_PORT != null) && !this.FORMS_SERVER_PORT.trim().isEmpty()) {
			actionUrlBuilder = actionUrlBuilder.append(":").append(this.FORMS_SERVER_PORT.trim());
		}

		if (StringUtils.isNotBlank(FORMS_SERVER_PATH)) {
			actionUrlBuilder.append(FORMS_SERVER_PATH.startsWith("/") ? "" : "/").append(FORMS_SERVER_PATH);
		}
		actionUrlBuilder.append("/form/submit");

		return actionUrlBuilder.toString();
	}

}
