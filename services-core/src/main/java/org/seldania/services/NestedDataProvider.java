package org.seldania.services;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Reads data nested in an object's children: for each child, the value of one getter, or the list of the values of
 * several getters.
 *
 * @param <T> the type of the parent
 * @param <C> the type of the children
 */
public class NestedDataProvider<T, C> implements Function<T, Object> {

	private final Function<T, ? extends Collection<C>> childrenProvider;

	private final Function<C, Object> childDataProvider;

	public NestedDataProvider(final Function<T, ? extends Collection<C>> childrenProvider, final Function<C, ?> valueProvider) {
		this.childrenProvider = childrenProvider;
		this.childDataProvider = valueProvider::apply;
	}

	public NestedDataProvider(final Function<T, ? extends Collection<C>> childrenProvider, final List<Function<C, ?>> valueProviders) {
		this.childrenProvider = childrenProvider;
		this.childDataProvider = child -> valueProviders.stream().map(each -> each.apply(child)).collect(Collectors.toList());
	}

	@Override
	public Object apply(final T parent) {
		final Collection<C> children = this.childrenProvider.apply(parent);
		if (children == null) {
			return Collections.emptyList();
		}
		return children.stream().map(this.childDataProvider).collect(Collectors.toList());
	}
}
