/*
 * Checks how LocalizedMessageService resolves messages, both for the session locale and for an
 * explicitly passed locale. A Spanish language row is built and committed first. The session
 * locale is then set to es-ES, which is the locale that calls without a locale argument are
 * expected to use. The expected strings show the contract: an unknown key comes back as the key
 * prefixed by # with the locale tag in brackets, and parameters are substituted into the message
 * text.
 */
package org.seldania.services.message.test;

import java.util.Locale;

import org.seldania.model.test.config.ModelTestConfig;
import org.seldania.model.test.entity.builder.LanguageBuilder;
import org.seldania.services.config.ServicesTestConfig;
import org.seldania.services.message.LocalizedMessageService;
import org.seldania.services.session.SessionContext;
import org.seldania.test.SeldaniaRepositoryTest;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.transaction.annotation.Transactional;

@SpringBootTest
@ContextConfiguration(classes = { ModelTestConfig.class, ServicesTestConfig.class })
public class LocalizedMessageServiceTest extends SeldaniaRepositoryTest {

    @Autowired
    private LocalizedMessageService messageService;
    @Autowired
    private SessionContext sessionContext;

    @Test
    @Transactional
    public void getMessageTest() {
        // joinTransaction ties the injected entity manager to the current transaction before the
        // builder writes through it.
        entityManager.joinTransaction();
        new LanguageBuilder(entityManager)
            .setLanguageCode("es")
            .setCountryCode("ES")
            .buildOne();
        this.commitAndStart();

        sessionContext.setCurrentLocale(new Locale("es", "ES"));

        String message = messageService.getMessage("message.doesnotexist");
        Assertions.assertEquals("#message.doesnotexist [es-ES]", message);

        message = messageService.getMessage("message.exists");
        Assertions.assertEquals("Este mensaje existe", message);

        // The single parameter "un" is placed into the message, giving the expected "Mensaje con
        // un parametro".
        message = messageService.getMessage("message.withOneParameter", new String[] { "un" });
        Assertions.assertEquals("Mensaje con un parametro", message);

        // The explicit en-EN locale takes precedence over the session's es-ES, so English text is
        // expected even though the session locale is left unchanged.
        message = messageService.getMessage("message.withTwoParameter", new String[] { "two", "english" }, new Locale("en", "EN"));
        Assertions.assertEquals("Message with two parameters with english locale", message);
    }

}
