/*
 * Builds the GraphQL tokenRefresh mutation request and reads its reply into typed objects. A
 * caller creates the mutation from a non-null refresh token, either directly or through Builder.
 * Variables keeps that token both in a map and in a marshaller that writes it as the refreshToken
 * input. composeRequestBody hands the whole operation to OperationRequestBodyComposer, and every
 * parse overload ends at SimpleOperationResponseParser, which uses Data.Mapper and then
 * TokenRefresh.Mapper to read the nested object. Data and TokenRefresh can also be written back
 * through marshallers that index the same $responseFields arrays as the mappers, so names and
 * order must stay in step.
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
import java.util.Map;

import okio.Buffer;
import okio.BufferedSource;
import okio.ByteString;

import org.jetbrains.annotations.NotNull;

/**
 * Trades a refresh token for a new access token and refresh token.
 */
public final class TokenRefreshMutation implements Mutation<TokenRefreshMutation.Data, TokenRefreshMutation.Data, TokenRefreshMutation.Variables> {
  /**
   * Fixed identifier returned by operationId(); it is a constant and is not computed from
   * QUERY_DOCUMENT at runtime.
   */
  public static final String OPERATION_ID =
      "258cb3fa3895183945c9e19386d77fb71d8471dbae2d38b41df2a9164ff86856";

  /**
   * Minified once, at class load. The text declares refreshToken as String!, which matches the
   * null checks in the constructor and in Builder.build(). It selects exactly the three fields
   * that TokenRefresh.Mapper reads.
   */
  public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify(
    "mutation tokenRefresh($refreshToken: String!) {\n"
        + "  tokenRefresh(refreshToken: $refreshToken) {\n"
        + "    __typename\n"
        + "    accessToken\n"
        + "    refreshToken\n"
        + "  }\n"
        + "}"
  );

  /**
   * One shared anonymous instance, returned by every call to name().
   */
  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "tokenRefresh";
    }
  };

  /**
   * Set once in the constructor; variables() hands out this same instance on every call.
   */
  private final TokenRefreshMutation.Variables variables;

  /**
   * Checks for null before Variables is built, so an instance made here always carries a non-null
   * token.
   */
  public TokenRefreshMutation(@NotNull String refreshToken) {
    Utils.checkNotNull(refreshToken, "refreshToken == null");
    variables = new TokenRefreshMutation.Variables(refreshToken);
  }

  @Override
  public String operationId() {
    return OPERATION_ID;
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public TokenRefreshMutation.Variables variables() {
    return variables;
  }

  /**
   * Returns a new mapper on each call; its only state is the nested TokenRefresh mapper it
   * creates.
   */
  @Override
  public ResponseFieldMapper<TokenRefreshMutation.Data> responseFieldMapper() {
    return new TokenRefreshMutation.Data.Mapper();
  }

  @Override
  public TokenRefreshMutation.Data wrapData(TokenRefreshMutation.Data data) {
    return data;
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  @Override
  public Response<Data> parse(final BufferedSource source,
      @NotNull final ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    // Every other parse overload ends here; the parser reads the JSON reply and builds Data
    // through responseFieldMapper().
    return SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters);
  }

  @Override
  public Response<Data> parse(final ByteString byteString,
      @NotNull final ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    // Copies the bytes into an okio Buffer so that the BufferedSource overload can read them.
    return parse(new Buffer().write(byteString), scalarTypeAdapters);
  }

  @Override
  public Response<Data> parse(final BufferedSource source) throws IOException {
    // Uses the default adapters, which is enough here because every response field is a plain
    // string.
    return parse(source, ScalarTypeAdapters.DEFAULT);
  }

  @Override
  public Response<Data> parse(final ByteString byteString) throws IOException {
    return parse(byteString, ScalarTypeAdapters.DEFAULT);
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public ByteString composeRequestBody(@NotNull ScalarTypeAdapters scalarTypeAdapters) {
    // Sends the full query text rather than an auto-persisted query: autoPersistQueries is false
    // and withQueryDocument is true.
    return OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters);
  }

  @Override
  public ByteString composeRequestBody() {
    // Same flags as the overload above, with ScalarTypeAdapters.DEFAULT.
    return OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT);
  }

  @Override
  public ByteString composeRequestBody(boolean autoPersistQueries, boolean withQueryDocument,
      @NotNull ScalarTypeAdapters scalarTypeAdapters) {
    // Passes the caller's flags through unchanged; the two other overloads are this call with
    // false and true.
    return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters);
  }

  /**
   * Mutable builder: refreshToken may be set any number of times, and the last value wins.
   */
  public static final class Builder {
    private String refreshToken;

    Builder() {
    }

    /**
     * Stores the value without checking it; a null is caught only in build().
     */
    public Builder refreshToken(@NotNull String refreshToken) {
      this.refreshToken = refreshToken;
      return this;
    }

    public TokenRefreshMutation build() {
      // Throws if refreshToken was never set or was set to null.
      Utils.checkNotNull(refreshToken, "refreshToken == null");
      return new TokenRefreshMutation(refreshToken);
    }
  }

  /**
   * Holds the single refreshToken variable in two forms that must agree: valueMap for reading the
   * values, and marshaller() for writing the request JSON.
   */
  public static final class Variables extends Operation.Variables {
    private final String refreshToken;

    /**
     * LinkedHashMap keeps insertion order, and transient leaves the map out of Java serialization.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    Variables(@NotNull String refreshToken) {
      this.refreshToken = refreshToken;
      // The key must match the $refreshToken variable name in QUERY_DOCUMENT.
      this.valueMap.put("refreshToken", refreshToken);
    }

    @NotNull
    @Override
    public Map<String, Object> valueMap() {
      // Returns a read-only view over the live map, so callers cannot add or remove variables.
      return Collections.unmodifiableMap(valueMap);
    }

    @NotNull
    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(@NotNull InputFieldWriter writer) throws IOException {
          // Writes under the same name used as the valueMap key.
          writer.writeString("refreshToken", refreshToken);
        }
      };
    }
  }

  public static class Data implements Operation.Data {
    /**
     * Has one entry, the tokenRefresh object field. Its refreshToken argument is bound to the
     * variable of that name rather than to a literal, and false marks the field as not optional.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("tokenRefresh", "tokenRefresh", new UnmodifiableMapBuilder<String, Object>(1)
        .put("refreshToken", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "refreshToken")
        .build())
      .build(), false, Collections.<ResponseField.Condition>emptyList())
    };

    /**
     * Never null after construction, because the constructor checks it.
     */
    final @NotNull TokenRefresh tokenRefresh;

    public Data(@NotNull TokenRefresh tokenRefresh) {
      this.tokenRefresh = Utils.checkNotNull(tokenRefresh, "tokenRefresh == null");
    }

    public @NotNull TokenRefresh tokenRefresh() {
      return this.tokenRefresh;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Delegates the nested fields to TokenRefresh's own marshaller, under the tokenRefresh
          // key.
          writer.writeObject($responseFields[0], tokenRefresh.marshaller());
        }
      };
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      /**
       * Created once per Data.Mapper and reused on each read.
       */
      final TokenRefresh.Mapper tokenRefreshFieldMapper = new TokenRefresh.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // Reads the nested object through the ObjectReader callback, which hands
        // TokenRefresh.Mapper a reader scoped to that object.
        final TokenRefresh tokenRefresh = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<TokenRefresh>() {
          @Override
          public TokenRefresh read(ResponseReader reader) {
            return tokenRefreshFieldMapper.map(reader);
          }
        });
        // Throws if the reply had no tokenRefresh object, since the Data constructor rejects null.
        return new Data(tokenRefresh);
      }
    }
  }

  public static class TokenRefresh {
    /**
     * Order matters: both the marshaller and the mapper index this array as 0 for __typename, 1
     * for accessToken and 2 for refreshToken. No field takes arguments, and every field is
     * non-optional.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("accessToken", "accessToken", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("refreshToken", "refreshToken", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    /**
     * Kept so the marshaller can write it back; no getter exposes it.
     */
    final @NotNull String __typename;

    final @NotNull String accessToken;

    final @NotNull String refreshToken;

    public TokenRefresh(@NotNull String __typename, @NotNull String accessToken,
        @NotNull String refreshToken) {
      // Each field is checked, so a reply missing any of the three strings fails here instead of
      // yielding a partial token pair.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.accessToken = Utils.checkNotNull(accessToken, "accessToken == null");
      this.refreshToken = Utils.checkNotNull(refreshToken, "refreshToken == null");
    }

    public @NotNull String accessToken() {
      return this.accessToken;
    }

    public @NotNull String refreshToken() {
      return this.refreshToken;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Writes in array order, so the output keys follow the order of the selection set.
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], accessToken);
          writer.writeString($responseFields[2], refreshToken);
        }
      };
    }

    public static final class Mapper implements ResponseFieldMapper<TokenRefresh> {
      @Override
      public TokenRefresh map(ResponseReader reader) {
        // Reads in the same order as the array; a missing value comes back as null and makes the
        // constructor throw.
        final String __typename = reader.readString($responseFields[0]);
        final String accessToken = reader.readString($responseFields[1]);
        final String refreshToken = reader.readString($responseFields[2]);
        return new TokenRefresh(__typename, accessToken, refreshToken);
      }
    }
  }
}
