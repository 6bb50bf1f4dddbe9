/*
 * Describes a GraphQL mutation that sends a list of ConnectionInput values and reads back one
 * boolean, connectionAdd. Construction, whether direct or through Builder, rejects a null list and
 * wraps it in Variables, which exposes it by name and writes each item through that item's own
 * marshaller when a request body is composed. Request composition and response parsing are handed
 * to Apollo helpers, which take the minified QUERY_DOCUMENT, OPERATION_ID and the Data.Mapper from
 * this operation. Data serves as both the raw and the wrapped result, because wrapData returns its
 * argument unchanged.
 */
package tn.onmne.e7mi;

import com.apollographql.apollo.api.Mutation;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ScalarTypeAdapters;
import com.apollographql.apollo.api.internal.InputFieldMarshaller;
import com.apollographql.apollo.api.internal.InputFieldWriter;
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer;
import com.apollographql.apollo.api.internal.QueryDocumentMinifier;
import com.apollographql.apollo.api.internal.ResponseFieldMapper;
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller;
import com.apollographql.apollo.api.internal.ResponseReader;
import com.apollographql.apollo.api.internal.ResponseWriter;
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser;
import com.apollographql.apollo.api.internal.UnmodifiableMapBuilder;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okio.Buffer;
import okio.BufferedSource;
import okio.ByteString;

import org.jetbrains.annotations.NotNull;

import type.ConnectionInput;

public final class ConnectionAddMutation implements Mutation<ConnectionAddMutation.Data, ConnectionAddMutation.Data, ConnectionAddMutation.Variables> {
  /**
   * Returned by operationId() and given to the request composer, which can send it to identify the
   * operation in place of, or together with, the document text.
   */
  public static final String OPERATION_ID = "789bb59bae12965c34774edb27f1754496faac7f968e2bbcdf7b88ae78147fb6";
  
  /**
   * Minified once, when the class loads; the document names its variable $connectionInputs, and
   * the Variables marshaller must write the list under that same key.
   */
  public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify(
    "mutation ConnectionAdd($connectionInputs: [ConnectionInput!]!) {\n"
        + "  connectionAdd(connectionInputs: $connectionInputs)\n"
        + "}");
  
  /**
   * The name returned here matches the operation name inside QUERY_DOCUMENT.
   */
  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "ConnectionAdd";
    }
  };

  private final ConnectionAddMutation.Variables variables;

  /**
   * Utils.checkNotNull throws on a null list, but the items are not checked; the list reference is
   * stored as given, so later changes by the caller show up in the request.
   */
  public ConnectionAddMutation(@NotNull List<ConnectionInput> connectionInputs) {
    Utils.checkNotNull(connectionInputs, "connectionInputs == null");
    variables = new ConnectionAddMutation.Variables(connectionInputs);
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public ConnectionAddMutation.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<ConnectionAddMutation.Data> responseFieldMapper() {
    // A new mapper is made on each call; it holds no state, so this costs only an allocation.
    return new ConnectionAddMutation.Data.Mapper();
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  /**
   * Passes this operation to the parser so that it can use responseFieldMapper() to turn the
   * response's data object into Data.
   */
  @Override
  public Response<ConnectionAddMutation.Data> parse(@NotNull BufferedSource source,
      @NotNull ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    return SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters);
  }

  /**
   * Copies the bytes into an okio Buffer and defers to the BufferedSource overload; the
   * one-argument overloads below add ScalarTypeAdapters.DEFAULT.
   */
  @Override
  public Response<ConnectionAddMutation.Data> parse(@NotNull ByteString byteString,
      @NotNull ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    return parse(new Buffer().write(byteString), scalarTypeAdapters);
  }

  @Override
  public Response<ConnectionAddMutation.Data> parse(@NotNull BufferedSource source) throws IOException {
    return parse(source, ScalarTypeAdapters.DEFAULT);
  }

  @Override
  public Response<ConnectionAddMutation.Data> parse(@NotNull ByteString byteString) throws
      IOException {
    return parse(byteString, ScalarTypeAdapters.DEFAULT);
  }

  /**
   * With autoPersistQueries false and withQueryDocument true, the full document text goes into the
   * body.
   */
  @Override
  public ByteString composeRequestBody(@NotNull ScalarTypeAdapters scalarTypeAdapters) {
    return OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters);
  }

  @Override
  public ByteString composeRequestBody() {
    return OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT);
  }

  @Override
  public ByteString composeRequestBody(boolean autoPersistQueries, boolean withQueryDocument,
      @NotNull ScalarTypeAdapters scalarTypeAdapters) {
    return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters);
  }

  @Override
  public String operationId() {
    return OPERATION_ID;
  }

  @Override
  public ConnectionAddMutation.Data wrapData(@NotNull ConnectionAddMutation.Data data) {
    return data;
  }

  /**
   * Holds the input list in two forms: the typed field for the marshaller, and the name-keyed map
   * for valueMap().
   */
  public static final class Variables extends Operation.Variables {
    private final List<ConnectionInput> connectionInputs;

    /**
     * Filled once, in the constructor; LinkedHashMap keeps the keys in insertion order.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    Variables(@NotNull List<ConnectionInput> connectionInputs) {
      this.connectionInputs = connectionInputs;
      this.valueMap.put("connectionInputs", connectionInputs);
    }

    public List<ConnectionInput> connectionInputs() {
      return connectionInputs;
    }

    /**
     * Returns a read-only view, so callers cannot add or remove variables through it.
     */
    @Override
    public Map<String, Object> valueMap() {
      return Collections.unmodifiableMap(valueMap);
    }

    /**
     * A new marshaller is made on each call, and it reads connectionInputs only when marshal runs;
     * a non-null item writes itself through its own marshaller, while a null item is written as a
     * null object.
     */
    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          writer.writeList("connectionInputs", new InputFieldWriter.ListWriter() {
            @Override
            public void write(InputFieldWriter.ListItemWriter listItemWriter) throws IOException {
              for (ConnectionInput $item : connectionInputs) {
                listItemWriter.writeObject($item != null ? $item.marshaller(): null);
              }
            }
          });
        }
      };
    }
  }

  /**
   * The setter accepts null without complaint, so the null check happens only in build(), which
   * throws if connectionInputs was never set or was set to null.
   */
  public static final class Builder {
    private List<ConnectionInput> connectionInputs;

    Builder() {
    }

    public Builder connectionInputs(@NotNull List<ConnectionInput> connectionInputs) {
      this.connectionInputs = connectionInputs;
      return this;
    }

    public ConnectionAddMutation build() {
      Utils.checkNotNull(connectionInputs, "connectionInputs == null");
      return new ConnectionAddMutation(connectionInputs);
    }
  }

  public static class Data implements Operation.Data {
    /**
     * The single field is a required boolean whose argument map points at the operation variable
     * "connectionInputs"; both the mapper and the marshaller address it as index 0.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forBoolean("connectionAdd", "connectionAdd", new UnmodifiableMapBuilder<String, Object>(1)
        .put("connectionInputs", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "connectionInputs")
        .build())
      .build(), false, Collections.<ResponseField.Condition>emptyList())
    };

    /**
     * A primitive boolean, so unlike object fields it needs no null check.
     */
    final boolean connectionAdd;

    /**
     * The cached string is built on first use; if two threads race, both build the same text, so
     * the result is unchanged.
     */
    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public Data(boolean connectionAdd) {
      this.connectionAdd = connectionAdd;
    }

    public boolean connectionAdd() {
      return this.connectionAdd;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeBoolean($responseFields[0], connectionAdd);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Data{"
          + "connectionAdd=" + connectionAdd
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof ConnectionAddMutation.Data) {
        ConnectionAddMutation.Data that = (ConnectionAddMutation.Data) o;
        return this.connectionAdd == that.connectionAdd;
      }
      return false;
    }

    @Override
    public int hashCode() {
      // The hash is stored before the flag is set, so a thread that sees the flag as true also
      // sees the hash. Worked values: 1 * 1000003 = 1000003, XOR Boolean.hashCode (1231 for true,
      // 1237 for false), which gives 1001100 for true and 1001110 for false.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= Boolean.valueOf(connectionAdd).hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<ConnectionAddMutation.Data> {
      @Override
      public ConnectionAddMutation.Data map(ResponseReader reader) {
        // Reads index 0 as a boolean; the field is declared not optional, so the reader is
        // expected to supply a value.
        final boolean connectionAdd = reader.readBoolean($responseFields[0]);
        return new ConnectionAddMutation.Data(connectionAdd);
      }
    }
  }
}
