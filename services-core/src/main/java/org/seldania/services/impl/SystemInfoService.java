/*
 * Gathers the application's configuration properties into a table whose rows are property source
 * names and whose columns are property keys, both sorted in natural order by TreeBasedTable. The
 * table is filled once after injection and can later be extended through addSystemProperty or
 * replaced outright.
 */
package org.seldania.services.impl;

import com.google.common.collect.Table;
import com.google.common.collect.TreeBasedTable;

import java.util.Iterator;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.AbstractEnvironment;
import org.springframework.core.env.Environment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.PropertySource;
import org.springframework.stereotype.Service;

@Service
public class SystemInfoService implements InitializingBean {
    public static final String OTHER_GROUP = "Other";

    @Autowired
    private Environment env;

    private Table<String, String, String> systemPropertiesTable = TreeBasedTable.create();

    @Override
    public void afterPropertiesSet() throws Exception {
        // Requires the injected Environment to be an AbstractEnvironment, since that is what
        // exposes the property sources here. Each source fills its own row, so equal keys in
        // different sources do not overwrite each other.
        for (final Iterator<PropertySource<?>> it = ((AbstractEnvironment) this.env).getPropertySources().iterator(); it.hasNext(); ) {
            final PropertySource<?> propertySource = it.next();
            if (propertySource instanceof MapPropertySource) {
                ((MapPropertySource) propertySource).getSource().forEach((key, value) -> {
                    this.systemPropertiesTable.put(propertySource.getName(), key, value.toString());
                });
            }
        }
    }

    public Table<String, String, String> getSystemPropertiesTable() {
        return this.systemPropertiesTable;
    }

    public void setSystemPropertiesTable(final Table<String, String, String> systemPropertiesTable) {
        this.systemPropertiesTable = systemPropertiesTable;
    }

    public void addSystemProperty(final String group, final String key, final String value) {
        // An existing value for the same group and key is replaced.
        this.systemPropertiesTable.put(group, key, value);
    }

}
