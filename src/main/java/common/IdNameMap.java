package common;

import java.util.LinkedHashMap;

/** Id to name, in the order the names were put, plus the id that stands for "none chosen". */
public class IdNameMap extends LinkedHashMap<Long, String> {
    private Long defaultId = -1L;

    public void setDefaultId(Long id) {
        defaultId = id;
    }
}
