/*
 * Starts the OCSP service as a Spring Boot application and adjusts the embedded Tomcat connector
 * so that encoded slashes in GET request paths reach the handler.
 */
package com.ralvalor.pki.ocsp;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.context.annotation.Bean;

@SpringBootApplication
public class OcspApplication {

    public static void main(String[] args) {
        // The BC provider is registered before the context starts, so startup code that names
        // provider "BC" can find it.
        Security.addProvider(new BouncyCastleProvider());
        SpringApplication.run(OcspApplication.class, args);
    }

    /** GET查询的base64按RFC 6960 A.1 URL编码，其中的 %2F 原样交给路径匹配，{ocsp} 得到解码后的值 */
    @Bean
    public WebServerFactoryCustomizer<TomcatServletWebServerFactory> encodedSolidusPassthrough() {
        return factory -> factory.addConnectorCustomizers(connector -> connector.setEncodedSolidusHandling("passthrough"));
    }
}
