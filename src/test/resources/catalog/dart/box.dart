import 'package:cryptography/cryptography.dart';

class Base {
  int size() {
    return 1;
  }
}

class Box extends Base {
  final algorithm = AesGcm.with256bits();

  Future<SecretBox> seal(List<int> data, SecretKey key) async {
    return algorithm.encrypt(data, secretKey: key);
  }

  Future<List<int>> digest(List<int> data) async {
    return data;
  }
}
