/*
 * Declares how property templates are saved, listed and found, either by a single key or by a name
 * within a namespace; any call may fail with ServiceInvocationException, and the listing is a raw
 * Collection.
 */
package motive.ecosystem.services;

import java.util.Collection;

import motive.ecosystem.PropertyTemplate;
import motive.ecosystem.ServiceInvocationException;

/**
 * Stores and finds property templates.
 */
public interface IPropertyTemplateService
{
	void savePropertyTemplate(PropertyTemplate propertyTemplate) throws ServiceInvocationException;

	Collection findAllPropertyTemplates() throws ServiceInvocationException;

	PropertyTemplate findPropertyTemplateByKey(String key) throws ServiceInvocationException;

	PropertyTemplate findPropertyTemplateByKeyAndNamespace(String aName, String aNamespace) throws ServiceInvocationException;
}
