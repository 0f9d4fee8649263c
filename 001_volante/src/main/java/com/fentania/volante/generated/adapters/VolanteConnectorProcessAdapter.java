/*
 * Makes the connector usable by processors that run work through a process template, and adds a
 * licence check at startup. The returned template runs every callback directly against this
 * connector instance, with no extra handling around it. This happens whether the template is
 * invoked for a message processor or for a filter. On initialisation, inherited setup runs first
 * and the enterprise licence check runs after it.
 */
package com.fentania.volante.generated.adapters;

import org.mule.api.MuleEvent;
import org.mule.api.MuleMessage;
import org.mule.api.devkit.ProcessAdapter;
import org.mule.api.devkit.ProcessTemplate;
import org.mule.api.lifecycle.Initialisable;
import org.mule.api.lifecycle.InitialisationException;
import org.mule.api.processor.MessageProcessor;
import org.mule.api.routing.filter.Filter;
import org.mule.devkit._3._9._0.internal.lic.LicenseValidatorFactory;
import org.mule.devkit._3._9._0.internal.lic.validator.LicenseValidator;
import org.mule.security.oauth.callback.ProcessCallback;

public class VolanteConnectorProcessAdapter
    extends VolanteConnectorLifecycleInjectionAdapter
    implements ProcessAdapter<VolanteConnectorCapabilitiesAdapter>, Initialisable
{


    /**
     * Both execute overloads ignore their processor, filter, event and message arguments. Each
     * passes the captured adapter to the callback, returns the callback's result and lets its
     * exceptions propagate.
     */
    public<P >ProcessTemplate<P, VolanteConnectorCapabilitiesAdapter> getProcessTemplate() {
        final VolanteConnectorCapabilitiesAdapter object = this;
        return new ProcessTemplate<P,VolanteConnectorCapabilitiesAdapter>() {


            @Override
            public P execute(ProcessCallback<P,VolanteConnectorCapabilitiesAdapter> processCallback, MessageProcessor messageProcessor, MuleEvent event)
                throws Exception
            {
                return processCallback.process(object);
            }

            @Override
            public P execute(ProcessCallback<P,VolanteConnectorCapabilitiesAdapter> processCallback, Filter filter, MuleMessage message)
                throws Exception
            {
                return processCallback.process(object);
            }

        }
        ;
    }

    @Override
    public void initialise()
        throws InitialisationException
    {
        // Inherited initialisation must complete before the licence is checked.
        super.initialise();
        this.checkMuleLicense();
    }

    /**
     * Gets the validator for the module name and asks it to check for an enterprise licence,
     * passing true.
     */
    private void checkMuleLicense() {
        LicenseValidator lv = LicenseValidatorFactory.getValidator("Volante");
        lv.checkEnterpriseLicense(true);
    }

}
