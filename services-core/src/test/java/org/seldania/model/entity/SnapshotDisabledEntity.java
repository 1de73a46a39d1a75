/*
 * Test entity carrying SnapshotDisabled and nothing beyond what Model already provides.
 */
package org.seldania.model.entity;

import javax.persistence.Entity;

import org.seldania.model.annotation.SnapshotDisabled;

@Entity
@SnapshotDisabled
public class SnapshotDisabledEntity extends Model {

	private static final long serialVersionUID = 1L;
}
