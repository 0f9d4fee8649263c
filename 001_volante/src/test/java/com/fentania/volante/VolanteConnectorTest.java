package com.fentania.volante;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.mule.config.spring.SpringXmlConfigurationBuilder;
import org.mule.context.DefaultMuleContextFactory;

class VolanteConnectorTest {

	@Test
	void muleLoadsTheConnectorAndTheLicenceCheckRefusesIt() {
		Exception e = assertThrows(Exception.class, () -> new DefaultMuleContextFactory().createMuleContext(new SpringXmlConfigurationBuilder("volante-app.xml")));
		assertTrue(e.getMessage().contains("The module Volante requires a valid Mule Enterprise licence; none is installed"), e.getMessage());
	}
}
