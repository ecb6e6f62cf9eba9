/*
 * Holds the table layout parsed from a TableDescriptor XML element: the table name, skip flags,
 * optional configuration-item naming, and an ordered list of ColumnDescriptors. While parsing,
 * addColDesc enforces ordering rules on key and computed columns. When a CustomTableMapper valid
 * for the mid tier is present, its table name replaces the declared one, and each column is
 * renamed or disabled through mapColumns. equals compares layouts field by field, including the
 * column list in order.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import java.io.Serializable;
import java.util.Vector;

import oracle.sysman.ccr.common.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TableDescriptor implements Serializable
{
/**
 * The metric reference is transient, so it is not carried through serialization and is null after
 * deserialization.
 */
private static final long serialVersionUID = 2415265895404834949L;
private static Logger s_log;
static final String TAGNAME = "TableDescriptor";
static final String ATTR_TABLE_NAME = "TABLE_NAME";
static final String ATTR_SKIP_TARGET_COLUMN = "SKIP_TARGET_COLUMN";
static final String ATTR_SKIP_METRIC_COLUMN = "SKIP_METRIC_COLUMN";
static final String ATTR_SKIP_COLLTIME_PK = "SKIP_COLLTIME_PK";
static final String ATTR_SKIP_COLLTIME_COLUMN = "SKIP_COLLTIME_COLUMN";
static final String ATTR_CMDB_PACKAGE_NAME = "PACKAGE_NAME";
static final String ATTR_CMDB_TYPE_NAME = "TYPE_NAME";
static final String ATTR_CMDB_MODEL_TYPE = "MODEL_TYPE";
private Vector m_colDescs;
private CustomTableMapper m_customTableMapper;
private boolean m_hasKeyColumn;
private boolean m_hasComputedColumn;
private String m_tableName;
private String m_cmdbPkgName;
private String m_cmdbTypeName;
private String m_cmdbModelType;
private boolean m_bSkipTargetColumn;
private boolean m_bSkipMetricColumn;
private boolean m_bSkipCollTimeColumn;
private boolean m_bSkipCollTimePK;
private transient Metric m_metricRef;

public String getTableName() {
    return this.m_tableName;
}

/**
 * Fields are reset explicitly before parsing; m_metricRef stays null for the whole constructor
 * because only setMetricRef assigns it.
 */
public TableDescriptor(final Element descriptor) throws SAXException {
    this.m_colDescs = null;
    this.m_customTableMapper = null;
    this.m_hasKeyColumn = false;
    this.m_hasComputedColumn = false;
    this.m_tableName = null;
    this.m_cmdbPkgName = null;
    this.m_cmdbTypeName = null;
    this.m_cmdbModelType = null;
    this.m_bSkipTargetColumn = false;
    this.m_bSkipMetricColumn = false;
    this.m_bSkipCollTimeColumn = false;
    this.m_bSkipCollTimePK = false;
    this.m_metricRef = null;
    if (!descriptor.getNodeName().equals("TableDescriptor")) {
        throw new SAXException("Invalid element node passed to constructor, not TableDescriptor");
    }
    this.m_tableName = descriptor.getAttribute("TABLE_NAME");
    if (descriptor.hasAttribute("SKIP_TARGET_COLUMN")) {
        // Boolean.valueOf yields true only for "true" in any letter case; any other value gives
        // false.
        this.m_bSkipTargetColumn = Boolean.valueOf(descriptor.getAttribute("SKIP_TARGET_COLUMN"));
    }
    if (descriptor.hasAttribute("PACKAGE_NAME")) {
        this.m_cmdbPkgName = descriptor.getAttribute("PACKAGE_NAME");
    }
    if (descriptor.hasAttribute("TYPE_NAME")) {
        this.m_cmdbTypeName = descriptor.getAttribute("TYPE_NAME");
    }
    if (descriptor.hasAttribute("MODEL_TYPE")) {
        this.m_cmdbModelType = descriptor.getAttribute("MODEL_TYPE");
    }
    if (descriptor.hasAttribute("SKIP_METRIC_COLUMN")) {
        this.m_bSkipMetricColumn = Boolean.valueOf(descriptor.getAttribute("SKIP_METRIC_COLUMN"));
    }
    if (descriptor.hasAttribute("SKIP_COLLTIME_COLUMN")) {
        this.m_bSkipCollTimeColumn = Boolean.valueOf(descriptor.getAttribute("SKIP_COLLTIME_COLUMN"));
    }
    if (descriptor.hasAttribute("SKIP_COLLTIME_PK")) {
        this.m_bSkipCollTimePK = Boolean.valueOf(descriptor.getAttribute("SKIP_COLLTIME_PK"));
    }
    final NodeList colDescs = descriptor.getElementsByTagName("ColumnDescriptor");
    for (int index = 0; index < colDescs.getLength(); ++index) {
        this.addColDesc(new ColumnDescriptor((Element)colDescs.item(index)));
    }
    final NodeList customTableMappers = descriptor.getElementsByTagName("CustomTableMapper");
    for (int i = 0; i < customTableMappers.getLength(); ++i) {
        final CustomTableMapper customTableMapper = new CustomTableMapper((Element)customTableMappers.item(i));
        // Only the first mapper that reports itself valid for the mid tier is used, and the rest
        // are ignored even if valid.
        if (customTableMapper.isMidTierValid()) {
            this.m_customTableMapper = customTableMapper;
            break;
        }
    }
    if (this.m_customTableMapper != null) {
        this.m_tableName = this.m_customTableMapper.getTableName();
        TableDescriptor.s_log.debug("Valid CustomTableMapper found with REP_TABLE_NAME = " + this.m_tableName);
        // Column remapping must run after all ColumnDescriptors are added, because it walks
        // m_colDescs.
        this.mapColumns();
    }
}

/**
 * Each column found in the mapper is renamed in place; a column the mapper does not name is kept
 * but marked disabled rather than removed.
 */
private void mapColumns() {
    String orClmName = null;
    String mapClmName = null;
    for (int index = 0; index < this.m_colDescs.size(); ++index) {
        final ColumnDescriptor cd = (ColumnDescriptor)this.m_colDescs.elementAt(index);
        orClmName = cd.getColumnName();
        mapClmName = this.m_customTableMapper.getMappedColumnName(orClmName);
        if (mapClmName != null) {
            TableDescriptor.s_log.debug("Mapping column " + orClmName + " to " + mapClmName);
            cd.setColumnName(mapClmName);
        }
        else {
            cd.setEnabledStatus(false);
        }
    }
}

/**
 * The list is created lazily, so m_colDescs remains null when the element has no ColumnDescriptor
 * children.
 */
private void addColDesc(final ColumnDescriptor colDesc) throws SAXException {
    if (this.m_colDescs == null) {
        this.m_colDescs = new Vector();
    }
    this.m_colDescs.addElement(colDesc);
    if (colDesc.isKey()) {
        // A second key column is rejected only when a metric reference is set, its type id is 2,
        // and its usage type id is neither 1 nor 2.
        if (this.m_hasKeyColumn && this.m_metricRef != null && this.m_metricRef.getTypeId() == 2 && this.m_metricRef.getUsageTypeId() != 1 && this.m_metricRef.getUsageTypeId() != 2) {
            throw new SAXException("Support for tables with multiple key columns not yet available");
        }
        if (colDesc.isTransient() || colDesc.isComputed()) {
            throw new SAXException("Key columns cannot be transient or computed");
        }
        this.m_hasKeyColumn = true;
    }
    // Once a computed column is seen, any later non-computed column is rejected. For example,
    // columns A, B(computed), C fail at C, while A, C, B(computed) pass.
    if (colDesc.isComputed()) {
        this.m_hasComputedColumn = true;
    }
    else if (this.m_hasComputedColumn) {
        throw new SAXException("Computed columns can be specified only after other columns");
    }
}

public Vector getColDescs() {
    return this.m_colDescs;
}

public boolean hasKeyColumn() {
    return this.m_hasKeyColumn;
}

public boolean hasComputedColumn() {
    return this.m_hasComputedColumn;
}

public void setMetricRef(final Metric ref) {
    this.m_metricRef = ref;
}

@Override
public boolean equals(final Object other) {
    if (!(other instanceof TableDescriptor)) {
        return false;
    }
    final TableDescriptor otherdesc = (TableDescriptor)other;
    if (this.m_bSkipCollTimeColumn != otherdesc.m_bSkipCollTimeColumn || this.m_bSkipCollTimePK != otherdesc.m_bSkipCollTimePK || this.m_bSkipMetricColumn != otherdesc.m_bSkipMetricColumn || this.m_bSkipTargetColumn != otherdesc.m_bSkipTargetColumn || this.m_hasComputedColumn != otherdesc.m_hasComputedColumn || this.m_hasKeyColumn != otherdesc.m_hasKeyColumn || !this.m_tableName.equals(otherdesc.m_tableName)) {
        return false;
    }
    if (this.m_customTableMapper != null) {
        if (otherdesc.m_customTableMapper == null) {
            return false;
        }
        if (!this.m_customTableMapper.equals(otherdesc.m_customTableMapper)) {
            return false;
        }
    }
    else if (otherdesc.m_customTableMapper != null) {
        return false;
    }
    if (this.m_colDescs != null) {
        if (otherdesc.m_colDescs == null) {
            return false;
        }
        if (this.m_colDescs.size() != otherdesc.m_colDescs.size()) {
            return false;
        }
        for (int i = 0; i < this.m_colDescs.size(); ++i) {
            if (!((ColumnDescriptor)this.m_colDescs.get(i)).equals((ColumnDescriptor)otherdesc.m_colDescs.get(i))) {
                return false;
            }
        }
    }
    else if (otherdesc.m_colDescs != null) {
        return false;
    }
    return true;
}

public boolean isCmdbConfigurationItem() {
    // All three of PACKAGE_NAME, TYPE_NAME and MODEL_TYPE must have been present as attributes for
    // this to be true.
    return this.m_cmdbPkgName != null && this.m_cmdbTypeName != null && this.m_cmdbModelType != null;
}

public String getCmdbPackageName() {
    return this.m_cmdbPkgName;
}

public String getCmdbTypeName() {
    return this.m_cmdbTypeName;
}

public String getCmdbModelType() {
    return this.m_cmdbModelType;
}

static {
    TableDescriptor.s_log = Logger.getInstance(TableDescriptor.class);
}
}
