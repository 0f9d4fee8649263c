/*
 * Holds string constants for data masking: two JNDI environment names, two configuration file
 * names, and the element and attribute names used in the profile XML; ResponseInterceptor passes
 * the two file names to DataMaskingUtil.
 */
package com.fentania.volante.services.datamasking;

public class DataMaskingConstants
{
    //JNDI lookup names
    public static final String ENV_VARIABLE_FOR_ROLE_PROF_ASSOC = "java:comp/env/VOLPAY_DATAMASKING_ROLE_PROF_ASSOC";
    /**
     * Both lookup names sit under the java:comp/env JNDI context, so they must be defined as
     * environment entries of the application.
     */
    public static final String ENV_VARIABLE_FOR_PROFILE_CONFIG = "java:comp/env/VOLPAY_DATAMASKING_PROFILE_CONFIG";

    //Role-Profile association Property-Filename
    public static final String PROPERTY_FILE_NAME = "datamasking_role_profile_association.properties";

    //Profile-Config XML Filename
    public static final String PROFILE_CONFIG_XML_FILE_NAME = "profileConfig.xml";

    //Tag/Element Names
    public static final String ELEMNAME_PROFILES = "profiles";
    public static final String ELEMNAME_PROFILE = "profile";
    public static final String ELEMNAME_MASKER = "masker";
    public static final String ELEMNAME_API = "api";
    public static final String ELEMNAME_ENTITY = "entity";
    public static final String ELEMNAME_RESPONSE = "response";

    //Attribute Names
    public static final String ATTRNAME_DEFAULT = "default";  //is the profile Default
    public static final String ATTRNAME_EXTEND = "extend";
    public static final String ATTRNAME_NAME = "name";
    public static final String ATTRNAME_PATH = "path";
    public static final String ATTRNAME_FIELD = "field";
    public static final String ATTRNAME_STRATEGY = "strategy";
    public static final String ATTRNAME_VALUE = "value";

    /**
     * The private constructor stops instantiation, because the class only groups static constants.
     */
    private DataMaskingConstants()
    {

    }
}
