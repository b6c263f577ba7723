from cryptography.fernet import Fernet
from cryptography.hazmat.primitives.ciphers import Cipher, algorithms, modes


class Box:
    def __init__(self):
        self.key = Fernet.generate_key()
        self.f = Fernet(self.key)

    def lock(self, data):
        token = self.f.encrypt(data)
        return token

    def raw(self, key, iv):
        return Cipher(algorithms.AES(key), modes.CBC(iv)).encryptor()
