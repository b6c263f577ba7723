#include <openssl/evp.h>
/* a block
   comment */
int encrypt(unsigned char *key, int len, int off) {
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    const char *url = "http://example.com/a"; const char *tag = "\"//\""; // home page
    if (key != NULL) {
        EVP_EncryptInit_ex(ctx, EVP_aes_256_cbc(), NULL, key, NULL);
    }
    EVP_CIPHER_CTX_free(ctx);
    return len-off;
}
