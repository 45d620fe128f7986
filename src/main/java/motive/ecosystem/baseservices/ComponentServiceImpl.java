/*
 * Posts model change events for components and their relationships and holds no state of its own.
 * Each method packs its arguments into a Hashtable under fixed keys and posts a Notification with
 * this service as sender. Property events use the same "ModelElement" key whether the owner is a
 * Component or a ComponentRelationship, so one Property.Added or Property.Removed listener covers
 * both kinds of owner.
 */
package motive.ecosystem.baseservices;

import java.util.Collection;
import java.util.Hashtable;

import motive.ecosystem.Component;
import motive.ecosystem.ComponentRelationship;
import motive.ecosystem.CoreNotifications;
import motive.ecosystem.ModelProperty;
import motive.ecosystem.ServiceInvocationException;
import motive.utilities.Notification;

public class ComponentServiceImpl extends EcoServiceImpl implements CoreNotifications {

	/**
	 * Hashtable refuses null keys and values, so both the component and the property must be
	 * non-null or put throws NullPointerException.
	 */
	public void notifyPropertyAddedToComponent(Component aComponent, ModelProperty aProperty) {
		Hashtable info = new Hashtable();
		info.put("ModelElement", aComponent);
		info.put("Property", aProperty);
		Notification notification = new Notification("Property.Added",info, this);			
		notification.post();
	}

	public void notifyPropertyRemovedFromComponent(Component aComponent, ModelProperty aProperty) {
		Hashtable info = new Hashtable();
		info.put("ModelElement", aComponent);
		info.put("Property", aProperty);
		Notification notification = new Notification("Property.Removed",info, this);
		notification.post();
	}

	/**
	 * Shares the Property.Added event name and the "ModelElement" key with the component variant;
	 * listeners tell the owners apart only by the object's type.
	 */
	public void notifyPropertyAddedToRelationship(
		ComponentRelationship aRelationship,
		ModelProperty aProperty) {

		Hashtable info = new Hashtable();
		info.put("ModelElement", aRelationship);
		info.put("Property",aProperty);
		Notification notification = new Notification("Property.Added",info, this);					
		notification.post();
	}

	public void notifyPropertyRemovedFromRelationship(
		ComponentRelationship aRelationship,
		ModelProperty aProperty) {

		Hashtable info = new Hashtable();
		info.put("ModelElement", aRelationship);
		info.put("Property",aProperty);
		Notification notification = new Notification("Property.Removed",info, this);					
		notification.post();
	}

	/**
	 * Relationship events use the keys "Component" and "ComponentRelationship" rather than
	 * "ModelElement", so their listeners read the info table differently from property listeners.
	 */
	public void notifyRelationshipAddedToComponent(Component aComponent, ComponentRelationship aRelationship) {
		Hashtable info = new Hashtable();
		info.put("Component", aComponent);
		info.put("ComponentRelationship", aRelationship);
		Notification notification = new Notification("ComponentRelationship.Added",info, this);			
		notification.post();
	}

	public void notifyRelationshipRemovedFromComponent(Component aComponent, ComponentRelationship aRelationship) {
		Hashtable info = new Hashtable();
		info.put("Component", aComponent);
		info.put("ComponentRelationship", aRelationship);
		Notification notification = new Notification("ComponentRelationship.Removed",info, this);
		notification.post();
	}
	
	public void notifyBuiltInRelationshipTypesChanged() {
		// Posts the bare event name with no info table and no sender, so listeners learn only that
		// the built-in relationship types changed.
		new Notification("BuiltInRelationshipTypesChanged").post();		
	}
	
	/**
	 * Returns null rather than a collection, so callers of findAll on this service must handle
	 * null.
	 */
	public Collection findAll() throws ServiceInvocationException {
		return null;
	}
}
