/*
 * Validates a parsed SAML 2.0 Response in three separate checks that callers invoke on their own:
 * validateResponse checks schema, issuer and top-level status; validateAssertion requires exactly
 * one assertion with the expected issuer, a NameID and Conditions whose time window contains the
 * current time; validateSignature requires a signature on the response or its first assertion and
 * verifies each one present. The expected issuer and the signing credentials come from the
 * SAMLMetaData singleton. Any failure throws SAMLException, and success returns normally. The only
 * instance state is the NotBefore skew, which starts at zero and has no setter in this class.
 */
package com.fentania.volante.services.saml;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Conditions;
import org.opensaml.saml2.core.Response;
import org.opensaml.saml2.core.validator.ResponseSchemaValidator;
import org.opensaml.security.SAMLSignatureProfileValidator;
import org.opensaml.xml.signature.Signature;
import org.opensaml.xml.signature.SignatureValidator;
import org.opensaml.xml.validation.ValidationException;

public class SAMLValidator {

    private static Logger log = LogManager.getLogger(SAMLValidator.class.getName());

    /** Clock skew in milliseconds allowed before NotBefore. */
    private long notBeforeSkew = 0L;

    public SAMLValidator() {
    }

    /**
     * Method will check the response schema, issuer and status code
     * @param response
     * @throws SAMLException
     */
    public void validateResponse(Response response) throws SAMLException {
        log.info("[SAML-AUTH] Function validateResponse() started.");

        // 1. Check the schema.
        try {
            ResponseSchemaValidator schemaValidator = new ResponseSchemaValidator();
            schemaValidator.validate(response);
            log.info("[SAML-AUTH] Valid SAML response schema.");

        } catch (ValidationException e) {
            // Schema failures are rethrown as SAMLException, with the cause's text appended to the
            // message.
            throw new SAMLException("Response schema validation failed" + e);
        }

        // 2. Check the issuer.
        String responseIssuer = response.getIssuer().getValue();
        if (!responseIssuer.equals(SAMLMetaData.getInstance().getResponseIssuer())) {
            throw new SAMLException("Response issuer didn't match the Issuer.");
        }

        // 3. Check the status and status code.
        String statusCode = response.getStatus().getStatusCode().getValue();
        // Only this exact Success URI passes; any other top-level status code is rejected, and
        // nested status codes are not read.
        if (!statusCode.equals("urn:oasis:names:tc:SAML:2.0:status:Success")) {
            throw new SAMLException("Invalid status code:" + statusCode);
        }
        log.info("[SAML-AUTH] Function validateResponse() successfully completed.");
    }

    /**
     * Method to check the assertion count, issuer, NameID and time conditions
     * @param response
     * @throws SAMLException
     */
    public void validateAssertion(Response response) throws SAMLException {

        log.info("[SAML-AUTH] Function validateAssertion() started.");

        // 1. There is at least and at most 1 assertion in the response.
        if (response.getAssertions().size() != 1) {
            throw new SAMLException("Response doesn't contain exactly 1 assertion");
        }

        // 2. Value of the assertion issuer matches issuer from metadata.
        Assertion assertion = response.getAssertions().get(0);
        String assertionIssuer = assertion.getIssuer().getValue();
        // This is the same configured value the response issuer was checked against, so the
        // response and the assertion must both name that one issuer.
        if (!assertionIssuer.equals(SAMLMetaData.getInstance().getResponseIssuer())) {
            throw new SAMLException("Assertion issuer didn't match the Issuer.");
        }

        // 3. NameID is present
        if (assertion.getSubject().getNameID() == null) {
            throw new SAMLException(
                    "The NameID value is missing from the SAML response; this is likely an IDP configuration issue.");
        }

        // 4. Assertion has Conditions and is within its validity period
        Conditions conditions = assertion.getConditions();
        if (conditions == null) {
            throw new SAMLException("The assertion has no Conditions.");
        }
        enforceConditions(conditions);
        log.info("[SAML-AUTH] Function validateAssertion() successfully completed.");
    }

    private void enforceConditions(Conditions conditions) throws SAMLException {
        // Current time is read once, so both bounds are compared against the same instant.
        DateTime now = DateTime.now();

        DateTime notBefore = conditions.getNotBefore();
        if (notBefore != null) {
            // The skew moves the lower bound earlier: with NotBefore at 12:00:00 and a skew of
            // 5000 ms, use is allowed from 11:59:55; with the default zero skew, only from
            // NotBefore itself.
            DateTime skewedNotBefore = notBefore.minus(notBeforeSkew);
            if (now.isBefore(skewedNotBefore)) {
                throw new SAMLException("The assertion cannot be used before " + notBefore.toString());
            }
        }

        DateTime notOnOrAfter = conditions.getNotOnOrAfter();
        // The upper bound is exclusive and gets no skew: when now equals NotOnOrAfter, isBefore is
        // false and the assertion is rejected.
        if (notOnOrAfter != null && !now.isBefore(notOnOrAfter)) {
            throw new SAMLException("The assertion cannot be used after  " + notOnOrAfter.toString());
        }
    }

    public void validateSignature(Response response) throws SAMLException {
        log.info("[SAML-AUTH] Function validateSignature() started.");
        Signature responseSignature = response.getSignature();
        Signature assertionSignature = null;
        // A null or empty assertion list leaves assertionSignature null, so only the response
        // signature can satisfy the check; assertions after the first are never examined.
        if (response.getAssertions() != null && !response.getAssertions().isEmpty()
                && response.getAssertions().get(0) != null) {
            assertionSignature = response.getAssertions().get(0).getSignature();
        }
        // At least one signature must exist; when both exist, each is verified on its own and both
        // must pass.
        if (responseSignature == null && assertionSignature == null) {
            throw new SAMLException("No signature is present in either response or assertion.");
        }
        if (responseSignature != null && !validate(responseSignature)) {
            throw new SAMLException("The response signature is invalid.");
        }
        if (assertionSignature != null && !validate(assertionSignature)) {
            throw new SAMLException("The assertion signature is invalid.");
        }
        log.info("[SAML-AUTH] Function validateSignature() successfully completed.");
    }

    private boolean validate(Signature signature) throws SAMLException {
        log.trace("[SAML-AUTH] Function validate() started.");
        if (signature == null) {
            return false;
        }
        try {
            // The signature must follow the SAML profile: its one reference covers the element
            // that carries it.
            new SAMLSignatureProfileValidator().validate(signature);
        } catch (ValidationException e) {
            // A profile violation is reported to the caller as an invalid signature rather than as
            // a separate error.
            return false;
        }
        // Each metadata credential is tried in turn, and anyMatch stops at the first one that
        // verifies the signature; an empty credential list yields false, so every signature is
        // then rejected.
        return SAMLMetaData.getInstance().getCredentials().stream().anyMatch(c -> {
            try {
                SignatureValidator signatureValidator = new SignatureValidator(c);
                signatureValidator.validate(signature);
                return true;
            } catch (ValidationException e) {
                return false;
            }
        });
    }

}
