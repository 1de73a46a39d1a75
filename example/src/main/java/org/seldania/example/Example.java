/*
 * Runs the library end to end on a Spring context built from this class, which imports
 * ServicesConfig and scans the services package. main stores a language, then three roles in one
 * call, and prints the stored AppRole entities with their ids. Last, it stores a contact form with
 * one required e-mail field and prints its HTML. Every service is fetched from the context, and
 * closing the context at the end of the try block shuts the beans down.
 */
package org.seldania.example;

import java.util.List;

import org.seldania.model.entity.AppRole;
import org.seldania.model.entity.Form;
import org.seldania.model.entity.FormField;
import org.seldania.model.entity.Language;
import org.seldania.model.enums.FormFieldType;
import org.seldania.services.DatasourceServices;
import org.seldania.services.PackageMarker;
import org.seldania.services.config.ServicesConfig;
import org.seldania.services.impl.CrudServices;
import org.seldania.services.render.FormRenderService;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.PropertySource;

/**
 * Starts the library as an application would: ServicesConfig plus a scan of org.seldania.services, on the
 * properties of example.properties. It stores a language and a few roles, lists the roles, renders a small form,
 * prints each result and exits.
 */
@Configuration
@Import(ServicesConfig.class)
@ComponentScan(basePackageClasses = PackageMarker.class)
@PropertySource("classpath:example.properties")
public class Example {

	public static void main(final String[] args) throws Exception {
		// Try-with-resources closes the context even when a step throws.
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Example.class)) {
			final CrudServices crudServices = context.getBean(CrudServices.class);

			// Language code "ca" with country "ES" gives the locale tag "ca-ES" through
			// Language.getLocale.
			final Language catalan = new Language();
			catalan.setLanguageCode("ca");
			catalan.setCountryCode("ES");
			catalan.setName("Català");
			crudServices.save(catalan);
			System.out.println("Stored language " + catalan.getName() + " with id " + catalan.getId());

			// All three roles go through a single save call on a list; the printed order
			// afterwards is whatever getAll returns, not the reader, admin, editor order given
			// here.
			crudServices.save(List.of(role("reader"), role("admin"), role("editor")));
			System.out.println("Roles, sorted by name:");
			for (final AppRole role : context.getBean(DatasourceServices.class).getAll(AppRole.class)) {
				System.out.println("  " + role.getId() + " " + role.getName());
			}

			final FormField field = new FormField();
			field.setName("email");
			field.setType(FormFieldType.TEXT);
			field.setDescription("Your e-mail");
			field.setRequired(true);
			final Form form = new Form();
			form.setName("contact");
			form.setDescription("Contact us");
			form.setSubmitButtonText("Send");
			// The field is not saved on its own: Form cascades all operations to fieldsList, so
			// saving the form stores the field too, at list position 0.
			form.getFieldsList().add(field);
			crudServices.save(form);
			System.out.println("Form " + form.getName() + " rendered:");
			System.out.println(context.getBean(FormRenderService.class).renderHtml(false, form));
		}
	}

	/**
	 * Builds an unsaved role that has only a name; its id and version stay null until it is
	 * stored.
	 */
	private static AppRole role(final String name) {
		final AppRole role = new AppRole();
		role.setName(name);
		return role;
	}
}
