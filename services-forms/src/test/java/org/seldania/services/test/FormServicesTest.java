/*
 * Tests the form module in three areas. It renders a stored form to HTML and scripts, builds
 * publish and submit URLs from the server properties, and mails a submitted form through an
 * in-process GreenMail SMTP server. Most tests build the same contact form, persist it and pass it
 * to one service. The rendering test parses the markup as XML and checks it with XPath, then
 * matches the script text as strings. The SMTP port is only known once GreenMail starts, so it is
 * registered as a dynamic property. The nested class clears the port and path to show the URLs
 * without them.
 */
package org.seldania.services.test;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.mail.internet.MimeMessage;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.seldania.model.entity.Form;
import org.seldania.model.entity.FormField;
import org.seldania.model.entity.FormFieldValidationRule;
import org.seldania.model.entity.FormTemplate;
import org.seldania.model.entity.SubmittedForm;
import org.seldania.model.enums.FormFieldType;
import org.seldania.model.enums.ValidationRuleType;
import org.seldania.model.repository.FormRepository;
import org.seldania.model.test.config.ModelTestConfig;
import org.seldania.services.FormMailService;
import org.seldania.services.FormService;
import org.seldania.services.config.ServicesTestConfig;
import org.seldania.services.render.FormRenderService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.FilterType;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.TestPropertySource;
import org.w3c.dom.Document;

@SpringBootTest
@ContextConfiguration(classes = { ModelTestConfig.class, ServicesTestConfig.class, FormServicesTest.class })
// services-forms' beans only (the root package's Form* classes, the render package); the port's trailing space is meant
@ComponentScan(basePackageClasses = FormService.class, excludeFilters = @ComponentScan.Filter(type = FilterType.REGEX, pattern = "org\\.seldania\\.services\\.(?!Form|render\\.).*"))
@TestPropertySource(properties = { "messages.basenames=forms-messages", "forms.server.protocol=https", "forms.server.name=forms.example.org",
		"forms.server.port=8443 ", "forms.server.servicePath=/api", "forms.advancedEditor=true", "forms.mail.smtp.server=localhost",
		"forms.mail.smtp.username=forms", "forms.mail.smtp.password=secret" })
public class FormServicesTest {

	// One server serves the whole class, since the per-method lifecycle is off. Its user matches
	// the configured SMTP username and password.
	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort())
			.withConfiguration(GreenMailConfiguration.aConfig().withUser("forms", "secret")).withPerMethodLifecycle(false);

	@DynamicPropertySource
	static void smtpPort(final DynamicPropertyRegistry registry) {
		// The supplier is read lazily, so the port is taken from the server after it has started.
		registry.add("forms.mail.smtp.port", () -> greenMail.getSmtp().getPort());
	}

	@Autowired
	FormRepository formRepository;
	@Autowired
	FormRenderService formRenderService;
	@Autowired
	FormService formService;
	@Autowired
	FormMailService formMailService;

	// rules come in pairs of type then value; for example NUM_GREATER_THAN followed by "17" adds
	// one rule.
	private static FormField field(final String name, final FormFieldType type, final String description, final boolean required, final Object... rules) {
		final FormField field = new FormField();
		field.setName(name);
		field.setType(type);
		field.setDescription(description);
		field.setRequired(required);
		for (int i = 0; i < rules.length; i += 2) {
			final FormFieldValidationRule rule = new FormFieldValidationRule();
			rule.setRuleType((ValidationRuleType) rules[i]);
			rule.setRuleValue((String) rules[i + 1]);
			field.getValidationRules().add(rule);
		}
		return field;
	}

	private Form buildForm() {
		final FormTemplate template = new FormTemplate();
		template.setStyles("<style>.dynamic-form{color:red}</style>".getBytes());
		template.setHeader("<h1>Our header</h1>".getBytes());
		template.setFooter("<p>Our footer</p>".getBytes());
		final Form form = new Form();
		form.setName("Contact");
		form.setDescription("Write to us");
		// The template is persisted first so that the form refers to a stored row.
		form.setTemplate(this.formRepository.persist(template));
		final FormField button = field("more", FormFieldType.BUTTON, null, false);
		button.setValue("More");
		final FormField combo = field("topic", FormFieldType.COMBO_BOX, "Topic", false);
		combo.setPlaceholder("Choose one");
		combo.setOptionsList(List.of("Sales", "Support"));
		// A field bound to an application; the rendered page contains no element with its id.
		final FormField fromApp = field("fromApp", FormFieldType.TEXT, "Filled by an application", false);
		fromApp.setEntityApplication("crm");
		// Eight fields in this order. The rendering test reaches the second one, age, by index.
		form.setFieldsList(List.of(field("intro", FormFieldType.LABEL, "Please fill in", false),
				field("age", FormFieldType.TEXT, "Your age", true, ValidationRuleType.NUM_GREATER_THAN, "17", ValidationRuleType.NUM_LOWER_THAN, "120"),
				field("message", FormFieldType.TEXT_AREA, "Message", true, ValidationRuleType.MIN_CHARACTERS, "2", ValidationRuleType.MAX_CHARACTERS, "200"),
				button, field("agree", FormFieldType.CHECK_BOX, "I agree", false), field("news", FormFieldType.BOOLEAN, "Newsletter", false), combo, fromApp));
		form.setEmailTo("office@example.org");
		form.setEmailFrom("forms@example.org");
		form.setEmailSubject("New contact");
		form.setEmailBody("Someone wrote:");
		return form;
	}

	/**
	 * Parses the markup (before the scripts) and checks each XPath expression against its expected text.
	 */
	private static void assertMarkup(final String html, final String... pathsAndTexts) throws Exception {
		// Only the part before the first "<script" is parsed, wrapped in an html root so it forms
		// one XML document. The markup must be well-formed XML, and html must contain "<script" at
		// all, since indexOf would give -1 and substring would throw.
		final String markup = "<html>" + html.substring(0, html.indexOf("<script")) + "</html>";
		final Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(markup.getBytes(StandardCharsets.UTF_8)));
		for (int i = 0; i < pathsAndTexts.length; i += 2) {
			// normalize-space turns every expression's result into trimmed text, so counts and
			// attribute values compare as strings. The path doubles as the failure message.
			Assertions.assertEquals(pathsAndTexts[i + 1], XPathFactory.newInstance().newXPath().evaluate("normalize-space(" + pathsAndTexts[i] + ")", document), pathsAndTexts[i]);
		}
	}

	@Test
	public void renderHtml() throws Exception {
		final Form built = this.buildForm();
		// The required-field message checked below uses this placeholder, with its quotes escaped
		// as &quot;.
		built.getFieldsList().get(1).setPlaceholder("Your \"age\"");
		// The form is reloaded by id after persisting, so rendering works on what findOne returns.
		final Form form = this.formRepository.findOne(this.formRepository.persist(built).getId());
		final String html = this.formRenderService.renderHtml(false, form);
		assertMarkup(html, "/html/head/style", ".dynamic-form{color:red}", "/html/body/div[@class='dynamic-form']/div[@class='form-header']/h1", "Our header",
				"//div[@class='dynamic-form']/form[@id='Contact']//input[@id='hiddenFormName']/@value", "Contact", "//form//input[@id='hiddenFormId']/@value",
				form.getId().toString(), "count(//form//div[@class='dynamic-form-field'])", "8", "count(//*[@id='fromApp'])", "0", "//button[@id='more']", "More",
				"//input[@id='age']/@placeholder", "Your \"age\"",
				"//form//div[@class='dynamic-form-submit-button']/button", "Send", "count(//form//div[@class='message']/div[@class='form-message'])", "1",
				"count(//button[@disabled])", "0", "//div[@class='dynamic-form']/div[@class='form-footer']/p", "Our footer");
		final String scripts = html.substring(html.indexOf("<script"));
		Assertions.assertTrue(scripts.startsWith("<script src=\"https://ajax.googleapis.com/ajax/libs/jquery/3.4.0/jquery.min.js\"></script>"));
		Assertions.assertTrue(scripts.indexOf("function checkBoxChangeValue(fieldName)") < scripts.indexOf("function validation()"));
		// Splitting gives one more part than there are occurrences, so 7 parts means six error
		// checks. Those are required, greater-than and lower-than for age, and required, minimum
		// and maximum length for message.
		Assertions.assertEquals(7, scripts.split("errMessage \\+= ").length);
		// Range rules reject values at the limit, because the checks use <= and >=: an age of 17
		// or 120 fails.
		for (final String check : new String[] { "if($(\"#age\").val().length < Number('1')) {errMessage += \"<li>\" + 'The field Your &quot;age&quot; is required.'",
				"if($(\"#age\").val() <= Number('17'))", "if($(\"#age\").val() >= Number('120'))", "if($(\"#message\").val().length < Number('2'))",
				"if($(\"#message\").val().length > Number('200')) {errMessage += \"<li>\" + 'The field Message takes at most 200 characters.'",
				"function doSubmit() {", "url : 'https://forms.example.org:8443/api/form/submit'," }) {
			Assertions.assertTrue(scripts.contains(check), check);
		}

		// Preview disables the submit button and logs to the console instead of posting.
		final String preview = this.formRenderService.renderHtml(true, form);
		assertMarkup(preview, "//div[@class='dynamic-form-submit-button']/button/@disabled", "true");
		Assertions.assertTrue(preview.contains("if (validation()) {\nconsole.log(\"DO SUBMIT\");\n} else {"));
		Assertions.assertFalse(preview.contains("$.ajax("));
		// A new form with nothing set renders as the empty string.
		Assertions.assertEquals("", this.formRenderService.renderHtml(false, new Form()));
	}

	@Test
	public void urls() {
		final Form form = this.buildForm();
		// An unsaved form has no id, so a message comes back instead of a URL.
		Assertions.assertEquals("Not published yet: save the form first", this.formService.getPublishUrl(false, form));
		final Long id = this.formRepository.persist(form).getId();
		// The publish URL leaves out the service path, unlike the submit URL.
		Assertions.assertEquals("https://forms.example.org:8443/form/" + id, this.formService.getPublishUrl(false, form));
		Assertions.assertEquals("https://forms.example.org:8443/form/" + id + "?isPreview=true", this.formService.getPublishUrl(true, form));
		Assertions.assertEquals("https://forms.example.org:8443/api/form/submit", this.formService.getSubmitServiceUrl());
		Assertions.assertTrue(this.formService.isAdvancedModeEnabled());
	}

	@Nested
	@TestPropertySource(properties = { "forms.server.port=", "forms.server.servicePath=" })
	class WithoutPortAndPath {
		@Autowired
		FormService formService;

		@Test
		void urls() {
			final Form form = new Form();
			form.setId(42L);
			Assertions.assertEquals("https://forms.example.org/form/42", this.formService.getPublishUrl(false, form));
			Assertions.assertEquals("https://forms.example.org/form/submit", this.formService.getSubmitServiceUrl());
		}
	}

	@Test
	public void doSend() throws Exception {
		final SubmittedForm submitted = new SubmittedForm();
		submitted.setFormId(this.formRepository.persist(this.buildForm()).getId());
		// Field names map to arrays of values. hiddenFormName does not show in the body. age is
		// labelled by its description and more by the button's value, while the unknown other
		// keeps its own name. Multiple values are joined with a comma and space, and an empty
		// array leaves the value empty.
		submitted.setFormContent("{\"hiddenFormName\":[\"Contact\"],\"age\":[\"42\"],\"topic\":[\"Sales\",\"Support\"],\"more\":[\"1\"],\"other\":[]}");
		this.formMailService.doSend(submitted);
		final MimeMessage[] mails = greenMail.getReceivedMessages();
		Assertions.assertEquals(1, mails.length);
		Assertions.assertEquals("forms@example.org", mails[0].getFrom()[0].toString());
		Assertions.assertEquals("office@example.org", mails[0].getAllRecipients()[0].toString());
		Assertions.assertEquals("New contact", mails[0].getSubject());
		// Carriage returns are dropped before comparing, so line endings match.
		Assertions.assertEquals("Someone wrote:\n\nYour age: 42\nTopic: Sales, Support\nMore: 1\nother:", GreenMailUtil.getBody(mails[0]).replace("\r", ""));

		// Forms without a recipient, or with a blank sender, send nothing, so the count stays at
		// the one earlier mail.
		final Form noTo = this.buildForm();
		noTo.setEmailTo(null);
		final Form noFrom = this.buildForm();
		noFrom.setEmailFrom(" ");
		for (final Form form : List.of(noTo, noFrom)) {
			submitted.setFormId(this.formRepository.persist(form).getId());
			this.formMailService.doSend(submitted);
		}
		Assertions.assertEquals(1, greenMail.getReceivedMessages().length);
	}
}
