/*
 * Checks that requests the controllers cannot handle come back as JSON errors, each case pairing
 * an HTTP status with an application code read from $.code.
 */
package com.ralvalor.pki.ocsp;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.RequestBuilder;

class ErrorAnswersTest extends OcspTestBase {

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) throws Exception {
        register(registry, new TestPki(false, null));
    }

    private void expectError(RequestBuilder request, int httpStatus, int code) throws Exception {
        mockMvc.perform(request).andExpect(status().is(httpStatus)).andExpect(jsonPath("$.code").value(code));
    }

    @Test
    void requestsTheControllersCannotTake() throws Exception {
        // An unknown path, a GET on the POST-only sync endpoint, and a POST whose content type the
        // status endpoint does not take.
        expectError(get("/no/such/uri"), 404, 10004);
        expectError(get("/certStatusSync"), 405, 10003);
        expectError(post("/v1/cert/status").contentType("text/plain").content("x"), 405, 10003);
        // Leaving out the sign parameter gives 400.
        expectError(get("/test").param("keyStr", "ocsp"), 400, 10002);
        // A CA-signed sync request sent without sdfCryptoType and keyStr fails inside the handler
        // and is answered with 500 and code 10000.
        expectError(post("/certStatusSync").contentType("application/pkixissue").content(pki.issueRequest(4, pki.caKey.getPrivate(),
                pki.certStatus(java.math.BigInteger.ONE, REVOKED, 1, seconds(0), seconds(86400000L)))).param("signAlgName", pki.sigAlg), 500, 10000);
    }
}
