#include <openssl/evp.h>
#include <openssl/sha.h>
#include <openssl/md5.h>

int digest(const unsigned char *data, size_t len, unsigned char *out) {
    EVP_MD_CTX *ctx = EVP_MD_CTX_new();
    EVP_DigestInit_ex(ctx, EVP_sha256(), NULL);
    EVP_DigestUpdate(ctx, data, len);
    SHA256(data, len, out);
    MD5(data, len, out);
    return EVP_DigestFinal_ex(ctx, out, NULL);
}
