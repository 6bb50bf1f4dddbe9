/*
 * Describes one GraphQL mutation for the Apollo client runtime that sends a verification code id
 * and a code, and reads back an access token and a refresh token. A caller creates the operation
 * through the constructor or the Builder, and both reject null inputs. The Variables object then
 * supplies those two values to the request body through its marshaller. When a reply arrives, each
 * parse overload ends in the library parser, which calls Data.Mapper, and that calls
 * UserCodeSignIn.Mapper to read three string fields. The same $responseFields arrays drive both
 * reading and the marshallers that write data back out, so each array's order must match the
 * indices the methods use.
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

import type.CustomType;

public final class UserCodeSignInMutation implements Mutation<UserCodeSignInMutation.Data, UserCodeSignInMutation.Data, UserCodeSignInMutation.Variables> {
  /**
   * Returned as-is by operationId(); nothing in this class derives it from QUERY_DOCUMENT.
   */
  public static final String OPERATION_ID =
      "6914d64b53fcd7ab31fd8f8ea499b04a869d704612e6c01ec915b3272c8e1128";

  /**
   * Minified once at class load. It requests __typename, accessToken and refreshToken, and these
   * must line up with UserCodeSignIn.$responseFields for the mapper to find them.
   */
  public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify(
    "mutation userCodeSignIn($verificationCodeId: ID!, $verificationCode: String!) {\n"
        + "  userCodeSignIn(verificationCodeId: $verificationCodeId, verificationCode: $verificationCode) {\n"
        + "    __typename\n"
        + "    accessToken\n"
        + "    refreshToken\n"
        + "  }\n"
        + "}"
  );

  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "userCodeSignIn";
    }
  };

  private final UserCodeSignInMutation.Variables variables;

  /**
   * Nulls are rejected here before Variables is built, so Variables and everything that reads it
   * can treat both values as non-null.
   */
  public UserCodeSignInMutation(@NotNull String verificationCodeId, @NotNull String verificationCode) {
    Utils.checkNotNull(verificationCodeId, "verificationCodeId == null");
    Utils.checkNotNull(verificationCode, "verificationCode == null");
    variables = new UserCodeSignInMutation.Variables(verificationCodeId, verificationCode);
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
  public UserCodeSignInMutation.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<UserCodeSignInMutation.Data> responseFieldMapper() {
    // Returns a new mapper on each call. The mapper holds only its nested mapper, so no
    // per-response state is carried between calls.
    return new UserCodeSignInMutation.Data.Mapper();
  }

  @Override
  public UserCodeSignInMutation.Data wrapData(UserCodeSignInMutation.Data data) {
    // Data is both the parsed type and the wrapped type, so the data is returned unchanged.
    return data;
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  @Override
  public Response<Data> parse(final BufferedSource source,
      @NotNull final ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    // Every parse overload ends here. The ByteString forms wrap their bytes in a Buffer, and the
    // forms without adapters pass ScalarTypeAdapters.DEFAULT, before delegating.
    return SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters);
  }

  @Override
  public Response<Data> parse(final ByteString byteString,
      @NotNull final ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    return parse(new Buffer().write(byteString), scalarTypeAdapters);
  }

  @Override
  public Response<Data> parse(final BufferedSource source) throws IOException {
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
    // Passes false for autoPersistQueries and true for withQueryDocument, so the body carries the
    // full query document. The three-argument overload lets callers choose otherwise.
    return OperationRequestBodyComposer.compose(
        this,
        false,
        true,
        scalarTypeAdapters
    );
  }

  @Override
  public ByteString composeRequestBody() {
    // Same flags as the overload above, with ScalarTypeAdapters.DEFAULT as the adapters.
    return OperationRequestBodyComposer.compose(
        this,
        false,
        true,
        ScalarTypeAdapters.DEFAULT
    );
  }

  @Override
  public ByteString composeRequestBody(boolean autoPersistQueries, boolean withQueryDocument,
      @NotNull ScalarTypeAdapters scalarTypeAdapters) {
    return OperationRequestBodyComposer.compose(
        this,
        autoPersistQueries,
        withQueryDocument,
        scalarTypeAdapters
    );
  }

  /**
   * The setters accept any value, including null. The null checks happen only in build(), and the
   * constructor it calls checks again.
   */
  public static final class Builder {
    private String verificationCodeId;

    private String verificationCode;

    Builder() {
    }

    public Builder verificationCodeId(@NotNull String verificationCodeId) {
      this.verificationCodeId = verificationCodeId;
      return this;
    }

    public Builder verificationCode(@NotNull String verificationCode) {
      this.verificationCode = verificationCode;
      return this;
    }

    public UserCodeSignInMutation build() {
      Utils.checkNotNull(verificationCodeId, "verificationCodeId == null");
      Utils.checkNotNull(verificationCode, "verificationCode == null");
      return new UserCodeSignInMutation(verificationCodeId, verificationCode);
    }
  }

  public static final class Variables extends Operation.Variables {
    private final String verificationCodeId;

    private final String verificationCode;

    /**
     * Keeps insertion order, so verificationCodeId comes before verificationCode. Being transient,
     * it is left out of Java serialization, while the two plain fields still hold the values.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    Variables(@NotNull String verificationCodeId, @NotNull String verificationCode) {
      this.verificationCodeId = verificationCodeId;
      this.verificationCode = verificationCode;
      this.valueMap.put("verificationCodeId", verificationCodeId);
      this.valueMap.put("verificationCode", verificationCode);
    }

    @NotNull
    public String verificationCodeId() {
      return verificationCodeId;
    }

    @NotNull
    public String verificationCode() {
      return verificationCode;
    }

    @NotNull
    @Override
    public Map<String, Object> valueMap() {
      // Returns a read-only view, so callers cannot add or remove variables through it.
      return Collections.unmodifiableMap(valueMap);
    }

    @NotNull
    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(@NotNull InputFieldWriter writer) throws IOException {
          // verificationCodeId is written as the ID custom scalar and verificationCode as a plain
          // string, matching the ID! and String! declarations in QUERY_DOCUMENT.
          writer.writeCustom("verificationCodeId", CustomType.ID, verificationCodeId);
          writer.writeString("verificationCode", verificationCode);
        }
      };
    }
  }

  public static class Data implements Operation.Data {
    /**
     * The field's arguments refer to the operation's variables by name, each as a map with kind
     * Variable, rather than holding literal values. The false marks the field as non-optional,
     * which the null check in the Data constructor matches.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("userCodeSignIn", "userCodeSignIn",
          new UnmodifiableMapBuilder<String, Object>(2)
        .put("verificationCodeId", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "verificationCodeId")
        .build())
        .put("verificationCode", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "verificationCode")
        .build())
      .build(), false, Collections.<ResponseField.Condition>emptyList())
    };

    final @NotNull UserCodeSignIn userCodeSignIn;

    public Data(@NotNull UserCodeSignIn userCodeSignIn) {
      this.userCodeSignIn = Utils.checkNotNull(userCodeSignIn, "userCodeSignIn == null");
    }

    public @NotNull UserCodeSignIn userCodeSignIn() {
      return userCodeSignIn;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Writes the nested object by delegating to its own marshaller, which writes the three
          // string fields.
          writer.writeObject($responseFields[0], userCodeSignIn.marshaller());
        }
      };
    }

    @Override
    public String toString() {
      // Built on the first call and then cached. Because userCodeSignIn is final, a second build
      // racing with the first yields the same string.
      if ($toString == null) {
        $toString = "Data{"
          + "userCodeSignIn=" + userCodeSignIn
        + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Data) {
        Data that = (Data) o;
        return (this.userCodeSignIn.equals(that.userCodeSignIn));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Computed once per instance: h starts at 1, is multiplied by 1000003 to give 1000003, and
      // is XORed with the nested object's hash. Equal Data objects therefore hash alike.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= userCodeSignIn.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public static final class Mapper implements ResponseFieldMapper<Data> {
      /**
       * One nested mapper is created per Data.Mapper and reused for every response it maps.
       */
      final UserCodeSignIn.Mapper userCodeSignInFieldMapper = new UserCodeSignIn.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // readObject hands a reader positioned on the userCodeSignIn object to this callback,
        // which delegates to the nested mapper.
        final UserCodeSignIn userCodeSignIn = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<UserCodeSignIn>() {
          @Override
          public UserCodeSignIn read(ResponseReader reader) {
            return userCodeSignInFieldMapper.map(reader);
          }
        });
        return new Data(userCodeSignIn);
      }
    }
  }

  public static class UserCodeSignIn {
    /**
     * The index order here is the contract: the marshaller and the Mapper use 0 for __typename, 1
     * for accessToken and 2 for refreshToken. Each false marks a field as non-optional.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("accessToken", "accessToken", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("refreshToken", "refreshToken", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    final @NotNull String __typename;

    final @NotNull String accessToken;

    final @NotNull String refreshToken;

    public UserCodeSignIn(@NotNull String __typename, @NotNull String accessToken,
        @NotNull String refreshToken) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.accessToken = Utils.checkNotNull(accessToken, "accessToken == null");
      this.refreshToken = Utils.checkNotNull(refreshToken, "refreshToken == null");
    }

    public @NotNull String __typename() {
      return this.__typename;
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
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], accessToken);
          writer.writeString($responseFields[2], refreshToken);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "UserCodeSignIn{"
          + "__typename=" + __typename + ", "
          + "accessToken=" + accessToken + ", "
          + "refreshToken=" + refreshToken
        + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof UserCodeSignIn) {
        UserCodeSignIn that = (UserCodeSignIn) o;
        // All three strings must match. The constructor guarantees none is null, so equals is
        // called on them directly.
        return (this.__typename.equals(that.__typename))
         && (this.accessToken.equals(that.accessToken))
         && (this.refreshToken.equals(that.refreshToken));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Each field is folded in by multiply-then-XOR, with int overflow wrapping. For field hashes
      // t, a and r this gives h = ((1000003 ^ t) * 1000003 ^ a) * 1000003 ^ r.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= accessToken.hashCode();
        h *= 1000003;
        h ^= refreshToken.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public static final class Mapper implements ResponseFieldMapper<UserCodeSignIn> {
      @Override
      public UserCodeSignIn map(ResponseReader reader) {
        // Reads in the same order the fields are declared in $responseFields. A null from the
        // reader is rejected by the constructor's null checks.
        final String __typename = reader.readString($responseFields[0]);
        final String accessToken = reader.readString($responseFields[1]);
        final String refreshToken = reader.readString($responseFields[2]);
        return new UserCodeSignIn(__typename, accessToken, refreshToken);
      }
    }
  }
}
