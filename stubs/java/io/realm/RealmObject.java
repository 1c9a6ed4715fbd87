// Stand-in for Realm's RealmObject: the base class of stored models (no managed proxies here).
package io.realm;

public abstract class RealmObject {
    public RealmObject() {
    }
}
