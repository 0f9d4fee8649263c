package com.fentania.volante.services.camel.dbtask;

import com.fentania.volante.services.camel.enumutils.StatusEnum;
import com.fentania.volante.services.camel.utilites.CommonFunctions;

/**
 * Persists component and route registry details.
 */
public class VolanteDBTask {
	
	/**
	 * Registers the component.
	 * @param processor the name of the processor to which this instance of the component belongs.
	 * @param instanceId the instance id of the component.
	 * @param componentName the name of the component.
	 * @param schemeName the scheme name associated with the component.
	 * @param displayName the display name of the component.
	 * @param status the status of the component.
	 */
	public static void registerComponent(String processor, String instanceId, String componentName, String schemeName, String displayName, String status) {
		// The timestamp is generated here at registration time, not supplied by the caller.
		PersistToComponentRegistry.process(processor, instanceId, componentName, schemeName, displayName, CommonFunctions.generateTimeStamp(), status);
	}
	
	/**
	 * Registers the route with the database.
	 * @param processor the processor in respect of which this route is being registered.
	 * @param instanceId the id of the instance on which the route runs.
	 * @param camelContextId the id of the camel context containing the route.
	 * @param routeId the unique id of this route.
	 * @param fromURI the from URI of this route.
	 * @param toURI the to URI to which this route links.
	 * @param status the status of this route at the time this notification is being provided.
	 */
	public static void registerRoute(String processor, String instanceId, String camelContextId, String routeId, String fromURI, String toURI, StatusEnum status) {
		// String.valueOf uses the enum's toString, which is the constant name unless StatusEnum
		// overrides it. A null status is stored as the text "null" rather than throwing.
		String statusStr = String.valueOf(status);
		PersistToRouteRegistry.process(processor, instanceId, camelContextId, routeId, fromURI, toURI, CommonFunctions.generateTimeStamp(), statusStr);
	}
	
	/**
	 * Updates the route's registered status.
	 * @param processor the name of the processor.
	 * @param instanceId the id of the server.
	 * @param routeId the id of the route.
	 * @param status the new status with which the entry must be updated.
	 */
	public static void updateRouteRegisterStatus(String processor, String instanceId, String routeId,  StatusEnum status) {

		// Uses the same status-to-text conversion as registerRoute, so both write the same form.
		String statusStr = String.valueOf(status);
		UpdateRouteStatus.process(processor, instanceId, routeId, statusStr);
	}
		
	/**
	 * Updates the registry entries on shutdown.
	 * @param processor the name of the processor.
	 * @param instanceId the id of the server.
	 */
	public static void shutdownRegistry(String processor, String instanceId) {
		// Covers every registry entry of this processor and instance in one call.
		ChangeStatusOnShutdown.process(processor, instanceId);
	}
}
