/*
 * Base for item factories that pair a name with a FieldTags.TagHandler: size and item creation are
 * delegated to the handler, and attach adds a created FixField to an AnnotationResult.
 */
package utils;

import messages.AnnotationResult;
import brarovia.FixField;
import app.brarovia.FieldTags;

public abstract class BaseItemFactory
{
	public final String name;

	public final FieldTags.TagHandler factory;

	public BaseItemFactory(String name, FieldTags.TagHandler factory)
	{
		this.name = name;
		this.factory = factory;
	}

	public int getSize()
	{
		return factory.size();
	}

	public FixField createItem(String id)
	{
		return factory.create(id);
	}

	public void attach(AnnotationResult fields, FixField item)
	{
		fields.addField(item);
	}
}
