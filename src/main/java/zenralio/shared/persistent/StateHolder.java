/*
 * Declares a state lifecycle contract: loading from storage or a Map, a version number, loaded and
 * dirty checks, a batch save with a completion callback, and change listeners. No behavior is
 * defined here.
 */
package zenralio.shared.persistent;

import contract.ContractDetailsBuilder;

import java.util.List;
import java.util.Map;

public interface StateHolder {

	void load();

	void setVersion(int version);

	void loadState(Map m);

	int getVersion();

	void clearState();

	void save();

	boolean isLoaded();

	boolean isDirty();

	void saveAll(List aliasStore, Runnable finalCallback);

	List getList();

	Map getMap();

	ContractDetailsBuilder getBuilder(String alias);

	void addListener(Runnable listener);
}
