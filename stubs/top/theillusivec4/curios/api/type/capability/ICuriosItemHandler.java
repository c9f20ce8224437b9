// Stand-in for Curios API: an entity's curio inventory, slot types by identifier.
package top.theillusivec4.curios.api.type.capability;

import java.util.Map;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public interface ICuriosItemHandler {
    Map<String, ICurioStacksHandler> getCurios();
}
