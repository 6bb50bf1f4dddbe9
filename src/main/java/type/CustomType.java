/*
 * Maps each custom GraphQL scalar name to the Java class its values are read as: ID and DateTime
 * both come back as String, and NameScalar as a plain Object.
 */
package type;

import com.apollographql.apollo.api.ScalarType;

/**
 * The schema's custom scalars and the Java class each is read as.
 */
public enum CustomType implements ScalarType {
  ID {
    @Override
    public String typeName() {
      return "ID";
    }

    @Override
    public String className() {
      return "java.lang.String";
    }
  },

  DATETIME {
    @Override
    public String typeName() {
      return "DateTime";
    }

    @Override
    public String className() {
      return "java.lang.String";
    }
  },

  NAMESCALAR {
    @Override
    public String typeName() {
      return "NameScalar";
    }

    @Override
    public String className() {
      return "java.lang.Object";
    }
  }
}
