# Adds AppConfig.getRecord(ConidEx, SecurityType, String) (used by ContractSelectedParcelable.toRecord); run after appconfig_records.py.
p='/work/main/src/main/java/control/AppConfig.java'; s=open(p).read()
if 'app.contracts2.SecurityType type, String routeGroup' not in s:
    anchor='    /** An existing record of a key, or null. */'
    add='''    /** The record of a contract on a route group; a known security type seeds the record's type. */
    public Record getRecord(app.contracts2.ConidEx conidEx, app.contracts2.SecurityType type, String routeGroup) {
        Record r = getRecord(conidEx, (app.contracts2.ConidEx) null, routeGroup);
        if (type != null && (r.getSecType() == null || r.getSecType().length() == 0)) {
            r.liveValues.set(app.brarovia.FieldTags.SEC_TYPE.getId(), type.getCode());
        }
        return r;
    }

'''
    assert anchor in s
    s=s.replace(anchor, add+anchor, 1)
    open(p,'w').write(s)
