/*
 * Checks the startup launchers, cache loaders, configuration and date lookups, the transaction
 * manager factory and the rule builder. Most are called through Invoker with string arguments, as
 * from the command line. Launchers are judged by the argument lists Store recorded for the flows
 * they start. Store is cleared before each test, so record counts start at zero.
 */
package com.fentania.volante.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import javax.transaction.Status;
import javax.transaction.TransactionManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fentania.volante.services.Throttling.InitThrottlingServerStartUpRequestReceiver;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.TransformException;

import standin.Invoker;
import standin.Store;

class StartupAndConfigurationTest {
	@BeforeEach
	void clearStore() {
		Store.clear();
	}

	static Object invoke(String target, String... args) throws Exception {
		return Invoker.invoke("com.fentania.volante.services." + target, args, new TransformContextImpl());
	}

	@Test
	void launchersRunTheirFlowsWithWhatTheyAreGiven() throws Exception {
		// Launcher and flow names differ, for example LoadWSCatalogFlow starts LoadWSCatalog; the
		// host and service arguments reach the flow unchanged.
		invoke("LoadWSCatalogFlow", "host1", "VolPayRest");
		invoke("ShutDownServiceRegistry", "host1", "VolPayRest");
		invoke("Throttling.InitMarkThrottlingLeader", "host1", "VolPayRest");
		invoke("InitThrottlerDataCacheFlow", "/work/throttle");
		for (String launcher : new String[] { "InitFileDataCacheFlow", "InitPaymentDataCacheFlow", "ClearServiceRegistryCacheAll",
				"FlushCacheInNewThread", "Throttling.InitThrottlingConsumer", "Throttling.InitThrottlingRateLimiterWrapperFlow" }) {
			invoke(launcher);
		}
		// Built with its two arguments and run on this thread, as Invoker does for a Runnable.
		new InitThrottlingServerStartUpRequestReceiver("host1", "VolPayRest").run();
		for (String flow : new String[] { "LoadWSCatalog", "ShutdownServiceRegistry", "InitMarkThrottlingLeaderFlow",
				"ThrottlingServerStartUpRequestReceiver" }) {
			assertEquals(List.of(List.of("host1", "VolPayRest")), Store.records(flow), flow);
		}
		assertEquals(List.of(List.of("/work/throttle")), Store.records("InitThrottlerDataCacheFlow"));
		for (String flow : new String[] { "InitPaymentDataCacheFlow", "clearServiceRegistryCacheAll", "CallFlushInNewThread",
				"InitThrottlingConsumerFlow", "ThrottlingRateLimiterWrapperFlow" }) {
			assertEquals(1, Store.records(flow).size(), flow);
		}
	}

	@Test
	void cacheLaunchersPassAFailedFlowOn() {
		// messageFlow is static, so the throwing flow is set for both loaders and put back to null
		// in finally to keep it from other tests.
		InitFileDataCacheFlow.messageFlow = (args, cxt) -> {
			throw new TransformException("cache not loaded");
		};
		InitPaymentDataCacheFlow.messageFlow = InitFileDataCacheFlow.messageFlow;
		try {
			// The flow's TransformException comes out of process as a RuntimeException.
			assertThrows(RuntimeException.class, InitFileDataCacheFlow::process);
			assertThrows(RuntimeException.class, InitPaymentDataCacheFlow::process);
		} finally {
			InitFileDataCacheFlow.messageFlow = null;
			InitPaymentDataCacheFlow.messageFlow = null;
		}
	}

	@Test
	void startOfProcessRunsEachFlowOfTheListAndFailsOnAnUnknownFlow() throws Exception {
		// The JSON array gives flow names, and each runs once with a single empty-string argument.
		invoke("StartOfProcess", "[\"InitPaymentDataCacheFlow\",\"CallFlushInNewThread\"]");
		assertEquals(List.of(List.of("")), Store.records("InitPaymentDataCacheFlow"));
		assertEquals(List.of(List.of("")), Store.records("CallFlushInNewThread"));
		Exception e = assertThrows(RuntimeException.class, () -> StartOfProcess.process(List.of("NoSuchFlow")));
		// The JNDI lookup failure is the direct cause.
		assertEquals(javax.naming.NameNotFoundException.class, e.getCause().getClass());
	}

	@Test
	void readinessAndNetworkList() throws Exception {
		assertEquals(false, invoke("Readiness#getCacheLoaded"));
		// Invoker converts "true" to a boolean for the setter's parameter.
		invoke("Readiness#setWarmUp", "true");
		assertEquals(true, invoke("Readiness#getWarmup"));
		List<?> addresses = (List<?>) invoke("GetNetWorkList#getNetworkAddress", "true");
		// The network list leaves out the loopback address.
		assertTrue(addresses.stream().noneMatch(a -> a.equals("127.0.0.1")), addresses.toString());
	}

	@Test
	void configurationQueriesAndBusinessDates() throws Exception {
		assertEquals("Asia/Kolkata", invoke("QueryVolPayConfigurationByName", "OutputTimeZone"));
		assertEquals("America/New_York", invoke("QueryVolPayConfigurationWithNameAndType", "OutputTimeZone", "Reporting"));
		// An unknown setting gives an empty string, while an unknown branch code below gives null.
		assertEquals("", invoke("QueryVolPayConfigurationByName", "NoSuchSetting"));
		invoke("BusinessDatePojo#setDateWithBranchCode", "BR01", "2026-12-17");
		assertEquals("2026-12-17", invoke("BusinessDatePojo#getDateFromBranchCode", "BR01"));
		assertNull(invoke("BusinessDatePojo#getDateFromBranchCode", "BR02"));
	}

	@Test
	void webSphereFactoryHandsOutAWorkingTransactionManager() throws Exception {
		// "{}" is parsed and converted to a Map for the factory's parameter. The status checks
		// show begin, commit and rollback each change the manager's state.
		TransactionManager manager = (TransactionManager) invoke("WebSphereTransactionManagerFactory#getTransactionManager", "{}");
		manager.begin();
		assertEquals(Status.STATUS_ACTIVE, manager.getStatus());
		manager.commit();
		assertEquals(Status.STATUS_NO_TRANSACTION, manager.getStatus());
		manager.begin();
		manager.rollback();
		assertEquals(Status.STATUS_NO_TRANSACTION, manager.getStatus());
	}

	@Test
	void ruleBuilderJsonBecomesJavaScriptRuleText() throws Exception {
		// Field names map to pcd paths, and the path after pcd splits into parent and leaf. So
		// pcd.Debtor.Name reads getValueOfPCD("Debtor", "Name"), and pcd.Amount gets an empty
		// parent. Decimal > becomes compareTo(...) == 1 and STARTSWITH becomes startsWith. A
		// nested group is parenthesised with its own operator, and the = action writes a
		// BigDecimal.
		String rule = "{\"Rule\":{\"group\":{\"operator\":\"AND\",\"rules\":["
				+ "{\"field\":\"Currency\",\"condition\":\"==\",\"type\":\"String\",\"data\":\"EUR\"},"
				+ "{\"group\":{\"operator\":\"OR\",\"rules\":["
				+ "{\"field\":\"Amount\",\"condition\":\">\",\"type\":\"Decimal\",\"data\":\"1000\"},"
				+ "{\"field\":\"DebtorName\",\"condition\":\"STARTSWITH\",\"type\":\"String\",\"data\":\"ACME\"}]}}]}},"
				+ "\"Action\":{\"group\":{\"actions\":[{\"field\":\"Amount\",\"condition\":\"=\",\"type\":\"Decimal\",\"data\":\"1000.00\"}]}}}";
		assertEquals("if ( (vpe.toString(vpe.getValueOfPCD(\"\" ,\"Currency\")).equals(\"EUR\")) && "
				+ "((vpe.toBigDecimal(vpe.getValueOfPCD(\"\" ,\"Amount\")).compareTo( new java.math.BigDecimal(\"1000\")) == 1 ) || "
				+ "(vpe.toString(vpe.getValueOfPCD(\"Debtor\" ,\"Name\")).startsWith(\"ACME\"))) ) "
				+ "{vpe.setValueOfPCD(\"\" ,\"Amount\",new java.math.BigDecimal(\"1000.00\")) ; } ",
				invoke("JsonParseToJavaScriptString#jsonParser", rule,
						"{\"Currency\":\"pcd.Currency\",\"Amount\":\"pcd.Amount\",\"DebtorName\":\"pcd.Debtor.Name\"}"));
	}

	@Test
	void ruleBuilderComparesFieldsWithFieldsTakesPlainFormulasAndRejectsBadValues() throws Exception {
		String fields = "{\"Amount\":\"pcd.Amount\",\"ValueDate\":\"pcd.ValueDate\",\"DebtorName\":\"pcd.Debtor.Name\",\"Formula\":\"pcd\"}";
		String rule = "{\"Rule\":{\"group\":{\"operator\":\"AND\",\"rules\":["
				+ "{\"field\":\"Amount\",\"condition\":\">\",\"type\":\"Decimal\",\"data\":\"DebitAmount\"},"
				+ "{\"field\":\"ValueDate\",\"condition\":\"<\",\"type\":\"Date\",\"data\":\"ScheduledDate\"},"
				+ "{\"field\":\"DebtorName\",\"condition\":\"==\",\"type\":\"String\",\"data\":\"Currency\"},"
				+ "{\"field\":\"Formula\",\"condition\":\"formula\",\"type\":\"String\",\"data\":\"hasErrors()\"}]}},"
				+ "\"Action\":{\"group\":{\"actions\":[]}}}";
		// Data naming DebitAmount, ScheduledDate or Currency is read as that field, not as a
		// literal, and Date < becomes compareTo(...) == -1. A formula appends its data to the
		// field's path, giving pcd.hasErrors(), and no actions leave an empty block.
		assertEquals("if ( (vpe.toBigDecimal(vpe.getValueOfPCD(\"\" ,\"Amount\")).compareTo( new java.math.BigDecimal("
				+ "vpe.toBigDecimal(vpe.getValueOfPCD(\"\" ,\"DebitAmount\")))) == 1 ) && "
				+ "(vpe.toDate(vpe.getValueOfPCD(\"\" ,\"ValueDate\")).compareTo(vpe.toDate(vpe.getValueOfPCD(\"\" ,\"ScheduledDate\"))) == -1 ) && "
				+ "(vpe.toString(vpe.getValueOfPCD(\"Debtor\" ,\"Name\")).equals(vpe.toString(vpe.getValueOfPCD(\"\" ,\"Currency\")))) && "
				+ "pcd.hasErrors() ) { } ",
				invoke("JsonParseToJavaScriptString#jsonParser", rule, fields));
		String badAmount = "{\"Rule\":{\"group\":{\"operator\":\"AND\",\"rules\":[]}},\"Action\":{\"group\":{\"actions\":["
				+ "{\"field\":\"Amount\",\"condition\":\"=\",\"type\":\"Decimal\",\"data\":\"ten\"}]}}}";
		// A Decimal action whose data is not a number is rejected; jsonParser is called directly
		// here with a Map of fields.
		assertThrows(IllegalArgumentException.class,
				() -> new JsonParseToJavaScriptString().jsonParser(badAmount, Map.of("Amount", "pcd.Amount")));
	}
}
