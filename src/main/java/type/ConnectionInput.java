/*
 * Immutable GraphQL input value carrying a user identifier and a numeric since value, built
 * through Builder, which rejects a null identifier. The marshaller writes both fields under their
 * field names to an InputFieldWriter. equals and hashCode compare both fields, and the hash is
 * computed once and then cached.
 */
package type;

import com.apollographql.apollo.api.InputType;
import com.apollographql.apollo.api.internal.InputFieldMarshaller;
import com.apollographql.apollo.api.internal.InputFieldWriter;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;

public final class ConnectionInput implements InputType {
  private final String connectedUserIdentifier;

  private final double since;

  private transient volatile int $hashCode;

  private transient volatile boolean $hashCodeMemoized;

  /**
   * No null check here; build() is what guarantees a non-null identifier.
   */
  ConnectionInput(String _connectedUserIdentifier, double _since) {
    this.connectedUserIdentifier = _connectedUserIdentifier;
    this.since = _since;
  }

  public String connectedUserIdentifier() {
    return connectedUserIdentifier;
  }

  public double since() {
    return since;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        writer.writeString("connectedUserIdentifier", connectedUserIdentifier);
        writer.writeDouble("since", since);
      }
    };
  }

  @Override
  public int hashCode() {
    // Two threads may both compute the hash, but they store the same value, so the race only
    // repeats work.
    if (!$hashCodeMemoized) {
      int h = 1;
      h *= 1000003;
      h ^= connectedUserIdentifier.hashCode();
      h *= 1000003;
      // Double.hashCode folds the bit pattern, matching the doubleToLongBits comparison in equals,
      // so NaN equals NaN while 0.0 and -0.0 differ.
      h ^= Double.valueOf(since).hashCode();
      $hashCode = h;
      $hashCodeMemoized = true;
    }
    return $hashCode;
  }

  @Override public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ConnectionInput) {
      ConnectionInput that = (ConnectionInput) o;
      return this.connectedUserIdentifier.equals(that.connectedUserIdentifier)
       && Double.doubleToLongBits(this.since) == Double.doubleToLongBits(that.since);
    }
    return false;
  }

  public static final class Builder {
    private String connectedUserIdentifier;

    /**
     * Stays 0.0 if since() is never called, and build() accepts that.
     */
    private double since;

    Builder() {
    }

    public Builder connectedUserIdentifier(String connectedUserIdentifier) {
      this.connectedUserIdentifier = connectedUserIdentifier;
      return this;
    }

    public Builder since(double since) {
      this.since = since;
      return this;
    }

    public ConnectionInput build() {
      Utils.checkNotNull(connectedUserIdentifier, "connectedUserIdentifier == null");
      return new ConnectionInput(connectedUserIdentifier, since);
    }
  }
}
