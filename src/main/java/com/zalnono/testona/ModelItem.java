/*
 * Base for named tree nodes, where the type parameter is the concrete node class, so parent and
 * children keep that type. Each node adds itself to its parent's child list while it is being
 * built, so children appear in creation order. Each node also carries a list of arbitrary tag
 * objects.
 */
package com.zalnono.testona;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

@Getter
public abstract class ModelItem<T extends ModelItem<T>> {

	private final String name;
	private final T parent;
	private final List<T> children = new ArrayList<>();
	private final List<Object> tags = new ArrayList<>();

	@SuppressWarnings("unchecked")
	protected ModelItem(String name, T parent) {
		this.name = name;
		this.parent = parent;
		if (parent != null) {
			// The unchecked cast holds only while every subclass passes itself as T.
			parent.getChildren().add((T) this);
		}
	}

	/**
	 * Returns the first tag that is an instance of type, or null if there is none.
	 */
	public <X> X getTag(Class<X> type) {
		return tags.stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
	}
}
