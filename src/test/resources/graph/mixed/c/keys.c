#include <openssl/rsa.h>
#include <openssl/evp.h>

int make_key(RSA *rsa, BIGNUM *e) {
    return RSA_generate_key_ex(rsa, 2048, e, NULL);
}

int seal(EVP_CIPHER_CTX *ctx, unsigned char *key, unsigned char *iv) {
    return EVP_EncryptInit_ex(ctx, EVP_aes_256_gcm(), NULL, key, iv);
}
