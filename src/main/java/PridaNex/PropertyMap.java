package PridaNex;

import java.util.EnumMap;

/** The provider's configuration: a value per ProviderProperty. */
public class PropertyMap {
  private final EnumMap<ProviderProperty, Object> values = new EnumMap<ProviderProperty, Object>(ProviderProperty.class);

  public void set(ProviderProperty property, Object value) {
    values.put(property, value);
  }

  public Object get(ProviderProperty property) {
    return values.get(property);
  }
}
