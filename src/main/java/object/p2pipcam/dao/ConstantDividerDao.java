package object.p2pipcam.dao;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Shared state of BridgeService: the last P2P status (type 0 message) of each camera did. */
public interface ConstantDividerDao {
	Map<String, Integer> statusLists = Collections.synchronizedMap(new HashMap<String, Integer>());
}
