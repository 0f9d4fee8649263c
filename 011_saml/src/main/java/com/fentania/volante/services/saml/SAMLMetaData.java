/*
 * Loads the identity provider's metadata once, from a file path bound under the JNDI name
 * java:comp/env/IDPMetadataLocation, and keeps its entity ID as the expected issuer along with its
 * signing credentials. The private constructor parses the file into an initialized
 * DOMMetadataProvider. It then walks entity descriptor, SAML 2.0 IDP SSO descriptor, signing or
 * unspecified key descriptors and the first certificate of each X509Data, turning each certificate
 * into a BasicX509Credential. Any failure on that path surfaces as SAMLException from getInstance.
 */
package com.fentania.volante.services.saml;

import org.apache.xerces.parsers.DOMParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.naming.InitialContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.opensaml.saml2.metadata.EntityDescriptor;
import org.opensaml.saml2.metadata.IDPSSODescriptor;
import org.opensaml.saml2.metadata.KeyDescriptor;
import org.opensaml.saml2.metadata.provider.DOMMetadataProvider;
import org.opensaml.saml2.metadata.provider.MetadataProvider;
import org.opensaml.saml2.metadata.provider.MetadataProviderException;
import org.opensaml.xml.security.credential.Credential;
import org.opensaml.xml.security.credential.UsageType;
import org.opensaml.xml.security.keyinfo.KeyInfoHelper;
import org.opensaml.xml.security.x509.BasicX509Credential;
import org.opensaml.xml.signature.X509Data;
import org.xml.sax.InputSource;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class SAMLMetaData {

	private static Logger log = LogManager.getLogger(SAMLMetaData.class.getName());

	/**
	 * Set once by the constructor to the metadata's entity ID.
	 */
	private String RESPONSE_ISSUER = null;
	/**
	 * One credential per kept certificate, in key-descriptor order.
	 */
	private List<Credential> credentials = null;
	/**
	 * Assigned only after the constructor returns, so it stays null after a failed construction
	 * and the next getInstance call tries again.
	 */
	private static SAMLMetaData instance = null;


	public String getResponseIssuer() {
		return RESPONSE_ISSUER;
	}
	public List<Credential> getCredentials() {
		return credentials;
	}

	public static SAMLMetaData getInstance() throws SAMLException {
		if(instance == null) {
			instance =  new SAMLMetaData();	
			log.debug("Init SAMLMetaData instance ");
		}
		return instance;
	}
	private SAMLMetaData() throws SAMLException {
		log.info("[SAML-AUTH] Function createMetadata() started.");

		InputStream metadataXML = null;
		DOMMetadataProvider metadataProvider = null;

		try {
			InitialContext ic = new InitialContext();
			// The JNDI value's toString is used as a file system path, not a classpath resource.
			metadataXML = new FileInputStream(new File(ic.lookup("java:comp/env/IDPMetadataLocation").toString()));

			DOMParser domParser = createDOMParser();
			domParser.parse(new InputSource(metadataXML));
			metadataProvider = new DOMMetadataProvider(domParser.getDocument().getDocumentElement());
			// initialize must run before getMetadata can return the parsed descriptor.
			metadataProvider.initialize();
		} catch (Exception e) {
			throw new SAMLException("Failed to read SAML idp-metadata.xml in classpath "+e);
		}

		log.trace("[SAML-AUTH] Metadata Provider: "+metadataProvider);
		EntityDescriptor entityDescriptor = getEntityDescriptor(metadataProvider);
		log.trace("[SAML-AUTH] Entity Descriptor: "+entityDescriptor);
		IDPSSODescriptor idpSsoDescriptor = getIDPSSODescriptor(entityDescriptor);
		log.trace("[SAML-AUTH] idpSsoDescriptor: "+idpSsoDescriptor);
		List<X509Certificate> x509Certificates = getCertificates(idpSsoDescriptor);
		log.trace("[SAML-AUTH] x509Certificates: "+x509Certificates);
		RESPONSE_ISSUER = entityDescriptor.getEntityID();

		try {
			// No certificate here is null, because getDatasWithCertificates keeps only X509Data
			// entries with at least one certificate.
			credentials = x509Certificates.stream().map(SAMLMetaData::getCredential).collect(Collectors.toList());
		}catch (Exception e) {
			throw new SAMLException("Unable to extract credentials from certificate."+e);
		}
		log.info("[SAML-AUTH] Function createMetadata() completed successfully.");

	}

	private EntityDescriptor getEntityDescriptor(MetadataProvider metadataProvider) throws SAMLException {
		log.info("[SAML-AUTH] Function getEntityDescriptor() started.");
		EntityDescriptor samlEntityDescriptor = null;
		try {
			// The metadata root must be a single EntityDescriptor for this cast to hold.
			samlEntityDescriptor = (EntityDescriptor) metadataProvider.getMetadata();
		} catch (MetadataProviderException e) {
			throw new SAMLException("Cannot retrieve the entity descriptor"+e);

		}
		if (samlEntityDescriptor == null) {
			throw new SAMLException("Cannot retrieve the entity descriptor");
		}
		log.info("[SAML-AUTH] Function getEntityDescriptor() completed.");
		return samlEntityDescriptor;


	}

	private IDPSSODescriptor getIDPSSODescriptor(EntityDescriptor entityDescriptor) throws SAMLException {
		log.info("[SAML-AUTH] Function getIDPSSODescriptor() started.");
		// Selects the IdP role that lists the SAML 2.0 protocol URN; null means the metadata does
		// not advertise SAML 2.0 support.
		IDPSSODescriptor idpSsoDescriptor = entityDescriptor.getIDPSSODescriptor("urn:oasis:names:tc:SAML:2.0:protocol");
		if (idpSsoDescriptor == null) {
			throw new SAMLException("Cannot retrieve IDP SSO descriptor");
		}
		log.info("[SAML-AUTH] Function getIDPSSODescriptor() completed.");
		return idpSsoDescriptor;
	}

	private List<X509Certificate> getCertificates(IDPSSODescriptor idpSsoDescriptor) throws SAMLException {
		log.info("[SAML-AUTH] Function getCertificates() started.");
		List<X509Certificate> x509Certificates = null;
		try {
			// Keeps signing and unspecified keys and drops encryption-only ones, e.g. descriptors
			// with use signing, encryption and none yield two; each surviving X509Data contributes
			// only its first certificate.
			x509Certificates = idpSsoDescriptor.getKeyDescriptors().stream()
					.filter(x -> {
						// A key descriptor without a use attribute is for both signing and encryption.
						if (x.getUse() == UsageType.SIGNING || x.getUse() == UsageType.UNSPECIFIED) return true;
						else
							return false;
					}).flatMap(SAMLMetaData::getDatasWithCertificates).map(SAMLMetaData::getFirstCertificate)
					.collect(Collectors.toList());	
		}catch (Exception e) {
			throw new SAMLException("Exception in getCertificates"+e);
		}
		log.info("[SAML-AUTH] Function getCertificates() completed.");
		return x509Certificates;
	}

	/**
	 * Drops X509Data entries with no certificate; a descriptor without KeyInfo throws here, and
	 * getCertificates turns that into SAMLException.
	 */
	private static Stream<X509Data> getDatasWithCertificates(KeyDescriptor x) {
		log.info("[SAML-AUTH] Function getDatasWithCertificates() completed.");
		return x.getKeyInfo().getX509Datas().stream().filter(d-> {
			if(d.getX509Certificates().size() > 0) {
				return true;
			}else {
				return false;
			}
		});
	}

	/**
	 * Converts the XML certificate into a java.security certificate through KeyInfoHelper; the
	 * checked exception is rethrown unchecked because it runs inside a stream map, and
	 * getCertificates rewraps it.
	 */
	private static X509Certificate getFirstCertificate(X509Data x) {
		log.info("[SAML-AUTH] Function getFirstCertificate() started.");
		try {
			org.opensaml.xml.signature.X509Certificate certificate = x.getX509Certificates().stream().findFirst().orElse(null);
			if (certificate == null) {
				return null;
			}

			log.info("[SAML-AUTH] Function getFirstCertificate() completed.");
			return KeyInfoHelper.getCertificate(certificate);
		} catch (CertificateException e) {
			throw new RuntimeException("CertificateException:"+e);
		}
	}

	/**
	 * The credential carries the certificate, its public key and an empty CRL list.
	 */
	private  static Credential getCredential(X509Certificate certificate) {
		log.info("[SAML-AUTH] Function getCredential() started.");
		BasicX509Credential basicX509Credential = new BasicX509Credential();
		basicX509Credential.setEntityCertificate(certificate);
		basicX509Credential.setPublicKey(certificate.getPublicKey());
		basicX509Credential.setCRLs(Collections.emptyList());
		log.info("[SAML-AUTH] Function getCredential() completed.");
		return basicX509Credential;
	}
	
	private DOMParser createDOMParser() throws SAMLException {
		log.info("[SAML-AUTH] Function createDOMParser() started.");
		// The instance initializer sets the feature at construction, and either SAX exception
		// becomes SAMLException from this method.
		DOMParser domParser = new DOMParser() {
			{
				try {
					setFeature("http://apache.org/xml/features/include-comments", false);
				} catch (SAXNotRecognizedException e) {
					throw new SAMLException( "SAXNotRecognizedException Error " + e);
				} catch (SAXNotSupportedException e) {
					throw new SAMLException( "SAXNotSupportedException Error " + e);
				}
			}
		};
		log.info("[SAML-AUTH] Function createDOMParser() completed.");
		return domParser;
	}
}
